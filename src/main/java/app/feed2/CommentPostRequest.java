/*
 * Carries a comment as a form-encoded POST. Volley calls getHeaders and getParams when it sends
 * the request. The three values fixed at construction become the comment_name, comment_email and
 * post_comment fields, and every request also gets an Authorization header from
 * AppUtils.getBasicAuthHeader.
 */
package app.feed2;

import webui.AppUtils;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

class CommentPostRequest extends StringRequest {
    final String name;
    final String email;
    final String comment;

    CommentPostRequest(CommentFragment fragment, int method, String url, Response.Listener<String> listener,
        Response.ErrorListener errorListener, String name, String email, String comment) {

        super(method, url, listener, errorListener);
        this.name = name;
        this.email = email;
        this.comment = comment;
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new map is built on each call, so the headers are assembled afresh whenever Volley
        // asks for them.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        String basicAuthHeader = AppUtils.getBasicAuthHeader();
        headers.put("Authorization", basicAuthHeader);
        return headers;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("comment_name", name);
        params.put("comment_email", email);
        params.put("post_comment", comment);
        return params;
    }
}
