/*
 * Opens a course detail screen from a bare activity and taps its cover. It follows the resulting
 * intent into `ImagePagerActivity`, then checks the page indicator, the image load, the zoom reset
 * and closing on a tap. Screens are opened through `UserTestSupport` and closed together in
 * `tearDown`.
 */
package com.tormevex.tools.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmetra.tingli.CourseDetailActivity;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.stub.StubServer;
import com.tormevex.test.Wait;
import com.tormevex.user.UserTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The course cover opens the full-screen viewer, which zooms and closes on a tap. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    Activity host;
    /**
     * Tracks every screen it opens, so `tearDown` can close them all after each test.
     */
    final UserTestSupport screens = new UserTestSupport();

    @Before
    public void setUp() {
        StubServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        screens.closeAll();
    }

    /**
     * Forces a measure and layout at exactly 480×800, so views get real sizes. The point 240,400
     * used below is the centre of that area.
     */
    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    @Test
    public void coverOpensZoomableViewer() {
        TataActicle course = new TataActicle();
        course.setId(9001L);
        course.setTitle("四级听力");
        course.setImgUrl("http://static.example/course/9001.png");
        CourseDetailActivity.toCourseDetailActivity(host, course);
        // `Wait.next` waits because the opener may start the detail screen only after background
        // work.
        CourseDetailActivity detail = screens.open(CourseDetailActivity.class, Wait.next(host));
        detail.findViewById(com.calmetra.tingli.R.id.mainImage).performClick();
        Intent intent = Wait.next(detail);
        assertEquals("http://static.example/course/9001.png",
                intent.getStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_URLS).get(0));

        final ImagePagerActivity viewer = screens.open(ImagePagerActivity.class, intent);
        // One image address in the extra gives the indicator 1/1.
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.indicator)).getText().toString());
        View root = viewer.getWindow().getDecorView();
        // Laid out once before the page fragment loads, and again after the image arrives, so the
        // image view has bounds for the attacher to work with.
        layout(root);
        Wait.until(() -> !viewer.getSupportFragmentManager().getFragments().isEmpty());
        final ImageDetailFragment page = (ImageDetailFragment) viewer.getSupportFragmentManager().getFragments().get(0);
        // The page counts as loaded only when the loading bar is gone and the image view holds a
        // drawable.
        Wait.until(() -> page.getView() != null && page.loadingBar.getVisibility() == View.GONE
                && ((ImageView) page.getView().findViewById(R.id.image)).getDrawable() != null);
        layout(root);

        // Zooming 2× about the centre is undone by `update()`, which brings the scale back to 1.
        page.photoAttacher.setScale(2f, 240, 400);
        assertEquals(2f, page.photoAttacher.getScale(), 0.01f);
        page.photoAttacher.update();
        assertEquals(1f, page.photoAttacher.getScale(), 0.01f);

        ImageView image = (ImageView) page.getView().findViewById(R.id.image);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form one tap. Idling the looper 500 ms
        // lets the delayed tap handling run, after which the viewer is finishing.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 240, 400, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 240, 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(viewer.isFinishing());
    }
}
