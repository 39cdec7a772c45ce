/*
 * Two Robolectric tests of e and the d_2 it hands out: one completes with a result, the other with
 * a failure, and each checks which listeners ran, how often, and what a later completion attempt
 * does. Listener calls are checked only after idling the main looper.
 */
package com.google.android.gms.b;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskCompletionTest {

    /** A task completed through e hands its result to listeners added before and after, once. */
    @Test
    public void completedTaskHandsResultToEachListenerOnce() {
        final List<String> got = new ArrayList<>();
        // Appends each result it receives, so the size of got counts the calls.
        b_2<String> record = new b_2<String>() {
            @Override
            public void a(String result) {
                got.add(result);
            }
        };
        e<String> source = new e<>();
        d_2<String> task = source.a();
        task.a(record);
        source.a("done");
        // Added again after completion; the test expects this registration to be called too, with
        // the stored result.
        task.a(record);
        // Runs everything queued on the main looper, so any listener call posted there has
        // happened before the counts are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, got.size());
        assertEquals("done", got.get(1));

        try {
            source.a("again");
            fail("a second completion was accepted");
        } catch (IllegalStateException expected) {
        }
        // b after a result returns false instead of throwing, and the asserts below check that the
        // result is still "done".
        assertFalse(source.b(new Exception("late")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.a());
        assertEquals("done", task.b());
        assertEquals(2, got.size());
    }

    /** A failed task tells completion listeners, skips success listeners and throws its failure from b(). */
    @Test
    public void failedTaskSkipsSuccessListeners() {
        final List<Object> got = new ArrayList<>();
        e<String> source = new e<>();
        d_2<String> task = source.a();
        task.a(new b_2<String>() {
            @Override
            public void a(String result) {
                got.add(result);
            }
        });
        Exception failure = new Exception("no tile");
        assertTrue(source.b(failure));
        task.a(new a_2<String>() {
            @Override
            public void a(d_2<String> finished) {
                got.add(finished.c());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // One entry, the failure from the a_2 listener; the b_2 listener added none.
        assertEquals(1, got.size());
        assertEquals(failure, got.get(0));
        assertFalse(task.a());
        try {
            task.b();
            fail("a failed task handed a result");
        } catch (c_2 expected) {
            // c_2 carries the original failure as its cause.
            assertEquals(failure, expected.getCause());
        }
    }
}
