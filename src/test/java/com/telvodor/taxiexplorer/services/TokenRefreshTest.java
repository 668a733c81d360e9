/*
 * Tests DataManager.refreshToken end to end through the network layer, against a local
 * BackendServer started on its default port before each test and stopped after. A token in bearer
 * form gets a success response whose data is 64 lowercase hex characters. A refused token ends in
 * an ApiThrowable carrying the server's unauthorized code. With the server stopped and no active
 * network, the error's cause carries code 1001. Every call goes through await, which keeps running
 * the main looper until the stream ends.
 */
package com.telvodor.taxiexplorer.services;

import android.content.Context;
import android.net.ConnectivityManager;

import com.telvodor.taxiexplorer.MainApplication_;
import com.telvodor.taxiexplorer.models.RestMessageResponse;
import com.telvodor.taxiexplorer.services.networks.ApiThrowable;

import io.reactivex.subscribers.TestSubscriber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DataManager.refreshToken through the network layer against the stand-in back-end. */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    private DataManager dataManager;

    @Before
    public void setUp() throws Exception {
        BackendServer.start(BackendServer.DEFAULT_PORT);
        dataManager = MainApplication_.getInstance().getComponent().getDataManager();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void goodTokenGetsNewToken() throws Exception {
        TestSubscriber<RestMessageResponse> subscriber = await(dataManager.refreshToken("Bearer abc123"));
        subscriber.assertNoErrors();
        // values() holds every emission, and the first one is the response.
        RestMessageResponse response = subscriber.values().get(0);
        assertEquals("success", response.getStatus());
        assertTrue(((String) response.getData()).matches("[0-9a-f]{64}"));
    }

    @Test
    public void refusedTokenEndsWithApiError() throws Exception {
        TestSubscriber<RestMessageResponse> subscriber = await(dataManager.refreshToken("nonsense"));
        subscriber.assertNoValues();
        ApiThrowable error = (ApiThrowable) subscriber.errors().get(0);
        // The refused token arrives as the ApiThrowable itself; in the offline case below, the
        // ApiThrowable is the cause.
        assertEquals(BackendServer.UNAUTHORIZED_CODE, error.firstErrorCode());
    }

    @Test
    public void networkOffTakesNetworkFilterPath() throws Exception {
        BackendServer.stop();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network, together with stopping the server, makes the request fail
        // before any response.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        TestSubscriber<RestMessageResponse> subscriber = await(dataManager.refreshToken("Bearer abc123"));
        subscriber.assertNoValues();
        // Here the ApiThrowable is wrapped, so the code is read from getCause().
        assertEquals(1001, ((ApiThrowable) subscriber.errors().get(0).getCause()).firstErrorCode());
    }

    /** Runs the main looper, where the error filter delivers, until the call ends. */
    private static TestSubscriber<RestMessageResponse> await(io.reactivex.Flowable<RestMessageResponse> call)
            throws InterruptedException {
        TestSubscriber<RestMessageResponse> subscriber = call.test();
        // Waits at most 500 × 10 ms, about 5 s. It idles the main looper on each pass and stops as
        // soon as a completion or an error is recorded.
        for (int i = 0; i < 500 && subscriber.completions() == 0 && subscriber.errorCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // Fails the test if the call ended neither way within the wait.
        subscriber.assertTerminated();
        return subscriber;
    }
}
