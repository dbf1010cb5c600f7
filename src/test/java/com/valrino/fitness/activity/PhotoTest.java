/*
 * Drives the plan screen's photo path end to end, with the platform camera replaced by JpegCamera
 * so that a shot yields real JPEG bytes. The test turns the camera flag on, opens the camera
 * screen from the plan, fires the surface callbacks by hand and presses Enter twice. It then idles
 * the main looper so the posted picture arrives, and checks the saved file, the toast, the closed
 * screen, the single photo record and the album date.
 */
package com.valrino.fitness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valrino.fitness.common.CommonData;
import com.valrino.fitness.database.dao.ExerciseRecordDao;
import com.valrino.fitness.manager.entity.ExerciseRecord;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = PhotoTest.JpegCamera.class)
public class PhotoTest extends AppUser {

	/**
	 * A camera whose shutter hands over a real JPEG later on the main looper, and which refuses a shot
	 * while the preview is off, as the device's does (Robolectric's gives no bytes).
	 */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * The Camera this shadow stands behind, handed back to the picture callback as its camera
		 * argument.
		 */
		@RealObject
		private Camera real;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// The first shot stops the preview below, so a second takePicture before the preview
			// restarts throws; the test's double Enter passes only if the screen makes no second
			// call.
			if (!isPreviewing()) {
				throw new RuntimeException("takePicture failed");
			}
			stopPreview();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// A blank 320 by 240 RGB image encoded as JPEG, enough for BitmapFactory to decode
				// the saved file.
				ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", out);
				// Posted rather than called, so the callback runs only when the main looper is
				// idled.
				new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(out.toByteArray(), real));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	// with a camera, the plan's photo button opens the camera; Enter (a second one while the shot is taken does nothing) saves RES_PATH_PHOTOS/<role>/<course>/<date>.jpg, records it, and the album shows it
	@Test
	public void photoIsTakenSavedAndShownInTheAlbum() {
		CommonData.HAS_CAMERA = true;
		PlanActivity p = plan(1, 0);
		p.findViewById(R.id.camera_photo_btn).performClick();
		CameraActivity c = next(p, CameraActivity.class);
		SurfaceView sv = (SurfaceView) c.findViewById(R.id.sView);
		// The fake holder keeps the callbacks but never calls them, so surfaceCreated is called
		// here to let the screen start its preview.
		for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(sv.getHolder());
		}
		c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Delivers the JPEG that takePicture posted.
		shadowOf(Looper.getMainLooper()).idle();

		// The same pattern as the file name, so the expected path is today's date under role power
		// and course 1.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		File photo = new File(CommonData.RES_PATH_PHOTOS + "power/1/" + day + ".jpg");
		assertNotNull(BitmapFactory.decodeFile(photo.getPath()));
		assertTrue(ShadowToast.showedToast("照片已保存"));
		assertTrue(c.isFinishing());
		ArrayList<ExerciseRecord> recs = new ExerciseRecordDao(c).queryPhotoRecs("power", 1);
		// Exactly one record, even though Enter was pressed twice.
		assertEquals(1, recs.size());
		assertEquals(photo.getPath(), recs.get(0).getPhotoPath());

		p = plan(1, 0);
		// A new plan screen's album shows today as month.day.
		assertTrue(texts(p).contains(new SimpleDateFormat("MM.dd").format(new Date())));
	}
}
