/*
 * Tests for reporting a user from their profile. Before each test two new accounts are signed in,
 * the second of them being the reporter. open() starts the reported user's profile, opens its more
 * menu, taps the single option, and waits for ReportUserActivity's reason list. lastReport
 * commits, waits for the screen to finish, and checks that the stub server's last recorded report
 * names the reporter and the reported user. The tests cover ticked reasons with an uploaded photo,
 * a cancelled permission request, and a reused list row.
 */
package tv.telnevia.lark.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import tv.telnevia.lark.R;
import tv.telnevia.lark.TestSupport;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.stubserver.StubServer;
import tv.telnevia.lark.user.adapter.ReportReasonAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportUserActivityTest {
    /**
     * The counter goes up twice per test, so the first test uses the numbers ending 10 and 11, the
     * next 12 and 13.
     */
    private static int users;
    private MKUser reported, me;

    @Before
    public void signIn() throws Exception {
        reported = TestSupport.signIn("138000074" + (10 + users++));
        me = TestSupport.signIn("138000074" + (10 + users++));
    }

    /** From the reported user's profile, its more menu's one item. */
    private ReportUserActivity open() throws Exception {
        ProfileActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), reported.getUid());
        ProfileActivity profile = (ProfileActivity) TestSupport.next();
        profile.findViewById(R.id.profile_more_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.optionHint).performClick();
        ReportUserActivity report = (ReportUserActivity) TestSupport.next();
        ListView list = report.findViewById(R.id.report_reason_ll);
        // More than three children are needed because the tests tap list row 3, and the header is
        // one of the children.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 3);
        return report;
    }

    private static ReportReasonAdapter reasons(ReportUserActivity report) {
        ListView list = report.findViewById(R.id.report_reason_ll);
        // The list has a header, so its adapter is a HeaderViewListAdapter; unwrapping it reaches
        // the reasons, whose indices are one less than the list rows.
        return (ReportReasonAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private StubServer.UserReport lastReport(ReportUserActivity report) throws Exception {
        report.findViewById(R.id.report_commit_button).performClick();
        TestSupport.waitFor(report::isFinishing);
        List<StubServer.UserReport> all = TestSupport.server().userReports();
        // Reads only the newest report, which belongs to this test once the commit has finished.
        StubServer.UserReport last = all.get(all.size() - 1);
        assertEquals(me.getUid(), last.from);
        assertEquals(reported.getUid(), last.uid);
        return last;
    }

    @Test
    public void reportSendsTheTickedReasons() throws Exception {
        ReportUserActivity report = open();
        ListView list = report.findViewById(R.id.report_reason_ll);
        // Nothing ticked: refused on the screen.
        report.findViewById(R.id.report_commit_button).performClick();
        // With no reason ticked the commit is refused and the screen stays open.
        assertFalse(report.isFinishing());
        // Row 0 is the header.
        list.getChildAt(1).performClick();
        // This row is reason 2, after row 1 ticked reason 0.
        list.getChildAt(3).performClick();
        // A photo picked for the first slot is uploaded, and the report carries its address.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        View slot = report.findViewById(R.id.report_photo_img_1);
        slot.performClick();
        File photo = new File(report.getCacheDir(), "proof.png");
        // The contents do not matter; only the path is handed over and uploaded.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The photo's path comes back to the screen in the file_path extra.
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("file_path", photo.getPath()));
        // A filled slot drops its click listener, so this waits until the photo has been taken in
        // before committing.
        TestSupport.waitFor(() -> !slot.hasOnClickListeners());
        StubServer.UserReport sent = lastReport(report);
        // Reasons are sent in list order, here reason 0 and then reason 2.
        assertEquals(Arrays.asList(reasons(report).getReason(0).getContent(), reasons(report).getReason(2).getContent()), sent.reasons);
        assertEquals(1, sent.images.size());
        // The report carries the address the stub server gave the uploaded file.
        assertTrue(sent.images.get(0).contains("/static/files/"));
    }

    @Test
    public void aCancelledPermissionRequestOpensNoPicker() throws Exception {
        ReportUserActivity report = open();
        report.findViewById(R.id.report_photo_img_1).performClick();
        // The system's request, which it cancels: empty results.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(report).getNextStartedActivity().getAction());
        // A cancelled request comes back with empty arrays, and no picker may start after it.
        report.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals(null, shadowOf(report).getNextStartedActivity());
    }

    @Test
    public void aReusedRowTicksTheReasonItNowShows() throws Exception {
        ReportUserActivity report = open();
        ListView list = report.findViewById(R.id.report_reason_ll);
        ReportReasonAdapter adapter = reasons(report);
        // A row made from a null convertView; tapping it ticks reason 0.
        View row = adapter.getView(0, null, list);
        row.performClick();
        // The row now shows reason 5, unticked, and a tap ticks reason 5.
        adapter.getView(5, row, list).performClick();
        assertEquals(Arrays.asList(adapter.getReason(0).getContent(), adapter.getReason(5).getContent()), lastReport(report).reasons);
    }
}
