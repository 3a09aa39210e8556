/*
 * Starts a countdown with count 1 under key "k", records each listener call in order, and expects
 * ticks 0 and 1 then one finish carrying 1.
 */
package tv.telnevia.lark.login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import tv.telnevia.lark.TestSupport;
import tv.telnevia.lark.util.CountdownHelper;

import static org.junit.Assert.assertEquals;

/** The resend countdown of phone binding: ticks count up each second, then it finishes once. */
@RunWith(RobolectricTestRunner.class)
public class CountdownHelperTest {

    @Test
    public void ticksThenFinishes() throws Exception {
        List<String> calls = new ArrayList<>();
        new CountdownHelper().start("k", 1, new CountdownHelper.CountdownListener() {
            @Override
            public void onTick(int count) {
                calls.add("tick" + count);
            }

            @Override
            public void onFinish(int count) {
                calls.add("finish" + count);
            }
        });
        // Three calls are awaited: two ticks for a count of 1, then the finish.
        TestSupport.waitFor(() -> calls.size() == 3);
        assertEquals("[tick0, tick1, finish1]", calls.toString());
    }
}
