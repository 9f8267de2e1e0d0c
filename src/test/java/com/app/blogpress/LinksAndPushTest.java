/*
 * Drives the app's deep-link, push-message and background-work entry points under Robolectric and
 * checks where each one leads. Deep links go through a DeepLinkParser activity built by follow,
 * and the intent it starts next shows the chosen screen and its extras. Push messages are passed
 * straight to FirebaseMessagingService and read back from the shadow NotificationManager through
 * onlyNotification. The worker is enqueued on a WorkManager initialised with one background
 * executor, and its state is polled until it reports success.
 */
package com.app.blogpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.app.blogpress.activities.DeepLinkParser;
import com.app.blogpress.activities.MainActivity;
import com.app.blogpress.activities.PostViewActivity;
import com.app.blogpress.services.FirebaseMessagingService;
import com.app.blogpress.services.FirebaseWorkerService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Deep links, push messages and the background job. */
@RunWith(RobolectricTestRunner.class)
public class LinksAndPushTest {

    /**
     * Builds and starts a DeepLinkParser with an ACTION_VIEW intent for the link, then returns it.
     * A null link gives an intent with no data, which is how the empty case is reached.
     */
    private static DeepLinkParser follow(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        return Robolectric.buildActivity(DeepLinkParser.class, intent).setup().get();
    }

    @Test
    public void deepLinksOpenTheirScreens() {
        // This first check covers only the manifest wiring: a browsable view of a blog URL must
        // resolve to DeepLinkParser, whatever the parser then does with it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://blog.example/post/42")).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(DeepLinkParser.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // A post link such as /post/42 must open PostViewActivity with the id prefixed by "P", so
        // "42" becomes "P42". The parser must also be finishing afterwards.
        DeepLinkParser post = follow("https://blog.example/post/42");
        Intent opened = shadowOf(post).getNextStartedActivity();
        assertEquals(PostViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("P42", opened.getStringExtra("post_id"));
        assertTrue(post.isFinishing());

        // Category links carry the id and the last path segment as the name, so /category/5/Linux
        // gives id "5" and name "Linux". /recent maps to id "-1", and a path the parser does not
        // recognise falls back to MainActivity.
        Intent category = shadowOf(follow("https://blog.example/category/5/Linux")).getNextStartedActivity();
        assertEquals("5", category.getStringExtra("intent_cat_id"));
        assertEquals("Linux", category.getStringExtra("intent_cat_name"));
        assertEquals("-1", shadowOf(follow("https://blog.example/recent")).getNextStartedActivity().getStringExtra("intent_cat_id"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(follow("https://blog.example/nothing/here")).getNextStartedActivity().getComponent().getClassName());

        // With no data at all, the parser finishes without starting anything.
        DeepLinkParser empty = follow(null);
        assertTrue(empty.isFinishing());
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    /**
     * Fails unless exactly one notification has been posted, then returns it. Each caller posts a
     * single message first.
     */
    private static Notification onlyNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void dataMessageNotifiesAndOpensThePost() {
        // A data-only message with post_id "104" must give a notification titled from the "title"
        // key. Its PendingIntent must carry FLAG_IMMUTABLE, and its last intent must open post
        // "P104".
        Map<String, String> data = new HashMap<>();
        data.put("post_id", "104");
        data.put("post_title", "Cross-site scripting");
        data.put("title", "New post");
        data.put("message", "Cross-site scripting");
        Robolectric.buildService(FirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", data, null));
        Notification notification = onlyNotification();
        assertEquals("New post", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((shadowOf(notification.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        // The content intent holds a stack of intents, and the post screen is expected last, on
        // top of any parent screens.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        Intent target = stack[stack.length - 1];
        assertEquals("P104", target.getStringExtra("post_id"));
    }

    @Test
    public void notificationMessageIsPostedAndNewTokenJoinsTheGlobalTopic() {
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        // A message with only a notification payload and an empty data map must still post its
        // body text and open MainActivity.
        service.onMessageReceived(new RemoteMessage("sender", new HashMap<>(), new RemoteMessage.Notification("Hello", "A new post is out")));
        Notification notification = onlyNotification();
        assertEquals("A new post is out", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Unsubscribing first makes the later check meaningful: "global" can only be back in the
        // topics if onNewToken subscribed to it again.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("global");
        service.onNewToken("token");
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("global"));
    }

    @Test
    public void workerRunsAsAWorkManagerJobAndSucceeds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // WorkManager's database may not be used from the main thread.
        Executor background = Executors.newSingleThreadExecutor();
        // The same single thread serves as both the worker executor and the task executor, so
        // enqueuing, bookkeeping and running the worker all happen one after another on it.
        WorkManager.initialize(context, new Configuration.Builder().setExecutor(background).setTaskExecutor(background).build());
        OneTimeWorkRequest request = OneTimeWorkRequest.from(FirebaseWorkerService.class);
        WorkManager.getInstance(context).enqueue(request);
        // A one-element array lets the lambda store the last state it saw, because a lambda can
        // only capture effectively final locals. The assertion after the wait checks that stored
        // state.
        WorkInfo.State[] state = new WorkInfo.State[1];
        TestHost.waitUntil(() -> {
            try {
                // getWorkInfoById returns a future, and get blocks until WorkManager answers. Any
                // checked exception is rethrown unchecked because the lambda cannot throw it.
                state[0] = WorkManager.getInstance(context).getWorkInfoById(request.getId()).get().getState();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return state[0] == WorkInfo.State.SUCCEEDED;
        });
        assertEquals(WorkInfo.State.SUCCEEDED, state[0]);
    }
}
