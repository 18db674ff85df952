package nl.sydabex.coastwatch.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Decodes drawable resources scaled down to about the requested size off the UI thread and sets
 * them on an ImageView.
 */
public class ImageWorker {

	private Resources mResources;

	public ImageWorker(Context ctx) {
		mResources = ctx.getResources();
	}

	/**
	 * Resource id 0 (no drawable found) loads nothing and leaves the ImageView as it is.
	 */
	public void loadBitmap(int resId, ImageView imageView, int size) {
		if (resId != 0) {
			new BitmapWorkerTask(imageView, size).execute(resId);
		}
	}

	private class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {

		private ImageView mImageView;
		private int mSize;

		public BitmapWorkerTask(ImageView imageView, int size) {
			mImageView = imageView;
			mSize = size;
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {
			// Read the dimensions first, then decode with the matching sample size.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(mResources, params[0], options);

			options.inSampleSize = HelpUtils.calculateInSampleSize(options, mSize, mSize);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeResource(mResources, params[0], options);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			mImageView.setImageBitmap(bitmap);
		}
	}

}
