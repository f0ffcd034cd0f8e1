/*
 * Drives the home list of a started MainActivity by clicking views in its rows, then checks the
 * intents, dialogs, files and static lists that follow. Each test starts from Device.reset and
 * Device.start, so storage holds one empty .mp4 and one empty .xtp and nothing is bought.
 * Purchases go through the IabHelper stub, which answers unpaid unless answerPaid(true) is called
 * first. Row clicks rely on the 1000dp screen height set in Config, which lays out all three rows
 * at once so that Device.click can reach each one by its child index.
 */
package us.pelvalix.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import us.pelvalix.recorder.adapters.RecycleVideoAdapter;
import us.pelvalix.recorder.beans.RecycleVideoItem;
import us.pelvalix.recorder.beans.RecycleVideoItem.FileType;

/** Play, share, delete, and buying Pro, through the home list's cards. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CardsTest {

    private MainActivity activity;
    private File video;
    private File trial;
    // The list's rows: 0 is the video, 1 the Pro row, 2 the trial.

    @Before
    public void setUp() throws Exception {
        Device.reset();
        // Both files are empty. The video gets the later name and the later modification time,
        // matching the row order noted above.
        video = Device.video("20261203_090000.mp4");
        video.setLastModified(1100000000000L);
        trial = Device.video("20261202_120000.xtp");
        trial.setLastModified(1000000000000L);
        activity = Device.start();
    }

    @Test
    public void playAndShareAVideo() {
        Device.click(activity, 0, R.id.play);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/mp4", play.getType());
        assertEquals("content", play.getData().getScheme());
        assertTrue(play.getData().getPath().endsWith(video.getName()));
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        Device.click(activity, 0, R.id.share);
        // Share goes through a chooser, so the send intent sits inside the started one under
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(video.getName()));
    }

    @Test
    public void trialAsksForProInsteadOfPlayingOrSharing() {
        Device.click(activity, 2, R.id.play);
        Device.click(activity, 2, R.id.share);
        // Neither click on the trial row starts an activity. Both show the Pro offer instead, and
        // only the latest dialog is checked.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.premium_offer), Device.message(offer));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the click queued on the main thread; the stub's unpaid answer then
        // shows the not-purchased dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.not_purchased), Device.message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void deleteAsksThenRemovesFileThumbnailAndCard() {
        File thumbnail = new File(activity.getThumbnailPath(video.getPath()));
        activity.writeBitmapToFile(thumbnail.getPath(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        Device.click(activity, 0, R.id.delete);
        // Nothing is deleted before the dialog is confirmed.
        assertTrue(video.exists());
        RecyclerView.Adapter<?> shown = ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter kept from before still counts 3 (two recordings plus the Pro row) right
        // after confirming, so the removal is only seen once Device.settle has let the app's work
        // finish.
        assertEquals(3, shown.getItemCount());
        Device.settle(activity);
        assertFalse(video.exists());
        assertFalse(thumbnail.exists());
        // RECORDING_LIST now holds only the trial, while the list read again counts 2: the trial
        // and the Pro row.
        assertEquals(1, Constants.RECORDING_LIST.size());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void reboundCardDropsTheTrialPanelAndPreviewOfItsLastItem() {
        ArrayList<RecycleVideoItem> items = new ArrayList<>();
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The same holder is bound first to a trial with a preview frame, then to an image with
        // none, as a recycled row would be.
        items.add(new RecycleVideoItem(FileType.VIDEO_TRIAL, trial.getPath(), trial.getName(), frame, "", "", true, false));
        items.add(new RecycleVideoItem(FileType.IMAGE, "shot.png", "shot.png", null, "", "", false, true));
        RecycleVideoAdapter adapter = new RecycleVideoAdapter(activity, items);
        adapter.setBridge(activity);
        RecycleVideoAdapter.VideoViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        // Rebinding must undo what the trial set: its panel is hidden and its frame is cleared.
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.layout_trial).getVisibility());
        ImageView preview = holder.itemView.findViewById(R.id.preview);
        assertNull(preview.getDrawable());
        // Clicking the empty preview opens no dialog, so the latest dialog stays the one from
        // before the click.
        Dialog shown = ShadowDialog.getLatestDialog();
        preview.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void unpaidPurchaseLeavesPremiumLocked() {
        // Row 1 is the Pro row. Without answerPaid the stub answers unpaid.
        Device.click(activity, 1, R.id.btn_buy_pro);
        assertEquals(activity.getString(R.string.not_purchased), Device.message(ShadowDialog.getLatestDialog()));
        assertFalse(Constants.PREMIUM_MEMBERSHIP);
        assertTrue(trial.exists());
    }

    @Test
    public void paidPurchaseTurnsTrialIntoVideo() {
        activity.getHelper().answerPaid(true);
        Device.click(activity, 1, R.id.btn_buy_pro);
        // settle lets the work that follows the purchase finish before the files are checked.
        Device.settle(activity);
        assertTrue(Constants.PREMIUM_MEMBERSHIP);
        assertFalse(trial.exists());
        // The trial keeps its name, and only its .xtp extension becomes .mp4. It is at index 1
        // because the video stays first.
        assertTrue(new File(trial.getPath().replace(".xtp", ".mp4")).exists());
        assertEquals(FileType.VIDEO, Constants.RECORDING_LIST.get(1).getType());
        View row = ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(1);
        assertFalse(row.findViewById(R.id.layout_pro_panel).isShown());
        assertFalse(row.findViewById(R.id.layout_trial).isShown());
    }
}
