/*
 * Lets a reader post a comment on one post: the button handler checks the email, name and comment
 * fields, sends them through a CommentPostRequest to an endpoint keyed by postId, and reports the
 * outcome. A progress dialog built with the view is shown before the request is queued and
 * dismissed by whichever callback runs, success or error. Both callbacks return early once the
 * fragment is no longer added, because getString and the activity are unavailable then. postId and
 * commentsOpen are public and must be set before the button is pressed, since submitComment reads
 * both.
 */
package app.feed2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import webui.AppUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.app.blogpress.app.AppController;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.gripxtech.prohacker.R;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.app.AppCompatDialog;

public class CommentFragment extends Fragment {
    // LogCat tag
    private static final String TAG = CommentFragment.class.getSimpleName();

    /**
     * Built in onCreateView and shown in submitComment only when validation passes. Both network
     * callbacks dismiss it.
     */
    private AppCompatDialog progressDialog;

    public String postId;
    /**
     * Checked first on every submit. When false, no field is validated and only the
     * closed-comments toast appears.
     */
    public Boolean commentsOpen;

    public CommentFragment() {
    }

    private boolean isValidEmail(String email) {
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    private boolean isTooShort(String editText, int minLength) {
        // Rejects null and anything shorter than minLength, so a name needs at least 10 characters
        // and a comment at least 40.
        return (editText == null || editText.length() < minLength);
    }

    private void handleCommentResponse(TextInputEditText commentTextField, TextInputEditText commentNameField,
                                       TextInputEditText commentEmailField, String response) {

        if (!isAdded()) return;
        // The dialog is dismissed before parsing so it closes even when the body is not valid
        // JSON.
        progressDialog.dismiss();
        JSONObject obj;
        try {
            obj = new JSONObject(response);
            // A successful HTTP response can still carry an "error" key, whose text is shown as it
            // is. Any other JSON object counts as success, which clears all three fields and shows
            // an alert.
            if (obj.has("error")) {
                String error = obj.getString("error");
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            } else {
                commentTextField.setText("");
                commentNameField.setText("");
                commentEmailField.setText("");
                AppUtils.showAlert(getActivity(), getString(R.string.post_comment), getString(R.string.comment_posted));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A JSON body yields "code: message". Any other body yields the status code plus Volley's
     * message. No response at all, as with a failed connection, yields the server-unavailable
     * text. If the JSON body lacks either key, only a stack trace is printed and no toast appears.
     */
    private void handleCommentError(VolleyError error) {
        if (!isAdded()) return;
        NetworkResponse response = error.networkResponse;
        String contentType = "";

        // contentType stays empty unless the header is present, so a body without it falls to the
        // status-code branch.
        if(response != null && response.headers.size() > 0) {
            Map<String, String> responseHeaders = response.headers;
            if(responseHeaders.containsKey("Content-Type")) {
                contentType = responseHeaders.get("Content-Type");
            }
        }

        if(response != null && response.data != null && contentType.contains("application/json")) {
            String errorStr = new String(response.data);
            Log.d(TAG, errorStr);
            try {
                JSONObject errorJson = new JSONObject(errorStr);
                String errorMessage = errorJson.getString("code") + ": " + errorJson.getString("message");
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
            } catch(JSONException jsonException) {
                jsonException.printStackTrace();
            }
        } else {
            String errorMessage = response != null ? "Status Code: " + error.networkResponse.statusCode + "\n" + error.getMessage() :
                    getString(R.string.server_unavailable);
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
        }

        // Runs after the message is queued, on every path that passes the attachment check.
        progressDialog.dismiss();
    }

    private void submitComment(TextInputEditText commentEmailField, TextInputEditText commentNameField,
                               TextInputEditText commentTextField, View view) {
        if(commentsOpen) {
            // All three checks run even after one fails, so every invalid field shows its own
            // error at once. The request is sent only when none failed.
            boolean error = false;

            // validating email id
            String email = commentEmailField.getText().toString();
            if (!isValidEmail(email)) {
                commentEmailField.setError(getString(R.string.error_invalid_email));
                error = true;
            }

            // comment name
            String name = commentNameField.getText().toString();
            int minLength = 10;
            if(isTooShort(name, minLength)) {
                // The same number picks the plural form and fills the format argument, so the hint
                // states the limit that was checked.
                commentNameField.setError(getResources().getQuantityString(R.plurals.error_length,
                        minLength, minLength));
                error = true;
            }

            // validating comment text
            String commentText = commentTextField.getText().toString();
            minLength = 40;
            if(isTooShort(commentText, minLength)) {
                commentTextField.setError(getResources().getQuantityString(R.plurals.error_length,
                        minLength, minLength));
                error = true;
            }

            if (!error) {
                progressDialog.show();

                // postId with every "P" removed fills the path placeholder, so "P42" becomes "42".
                String postApiUrl = "https://blog.example/wp-json/bp4a-api/v2/"
                        + "post_comment/_STORY_ID_/".replace("_STORY_ID_", postId.replace("P", ""));
                // Success and failure are routed back into this fragment's handlers. They receive
                // the same field views, so a successful post can clear them.
                CommentPostRequest postRequest = new CommentPostRequest(CommentFragment.this,
                        Request.Method.POST, postApiUrl, response -> handleCommentResponse(
                        commentTextField, commentNameField, commentEmailField, response),
                        CommentFragment.this::handleCommentError, name, email, commentText);

                // Adding request to request queue
                AppController.getInstance().addToRequestQueue(postRequest);
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.comments_are_closed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.tab_postcomments, container, false);

        progressDialog = AppUtils.createProgressDialog(getActivity(),
                getString(R.string.comment_post_title), getString(R.string.comment_post_description));

        TextInputEditText commentNameField = v.findViewById(R.id.your_name);
        TextInputEditText commentEmailField = v.findViewById(R.id.your_email);
        TextInputEditText commentTextField = v.findViewById(R.id.your_comment);
        MaterialButton btnPostComment = v.findViewById(R.id.post_comment);

        // Post comment on click
        btnPostComment.setOnClickListener(view -> submitComment(commentEmailField, commentNameField,
                commentTextField, view));

        return v;
    }

}
