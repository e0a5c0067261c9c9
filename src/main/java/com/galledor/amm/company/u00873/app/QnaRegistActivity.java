/*
 * Lets the user write a question (name, contact, title, body), attach one optional photo and post
 * it to the server. The top bar's send button reaches the handler as qna_send, which requires a
 * non-blank body, fills in a default name and title, and starts HttpClientTask. On success the
 * hide message dismisses the progress dialog, deletes jpg and png files in Constant.project_dir
 * and shows a dialog that closes the screen. A camera shot is written straight to filePath, while
 * an album pick is re-saved as a JPEG, after a download if its path is a URL. fileName, filePath
 * and isAttached carry the attachment between these steps.
 */
package com.galledor.amm.company.u00873.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.enm.Constant;
import com.galledor.amm.company.u00873.enm.FileName;
import com.galledor.amm.company.u00873.enm.HandlerConst;
import com.galledor.amm.company.u00873.fragments.TopNavigatorFragment;
import com.galledor.amm.company.u00873.util.HttpPostSender;
import com.galledor.amm.company.u00873.util.U;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class QnaRegistActivity extends BaseActivity {
	/**
	 * Height of the attachment row before U.convertToDp; the thumbnail gets one unit less on each
	 * side so it fits inside the row.
	 */
	public static final int PHOTO_SIZE = 112;

	public static final int ASPECT_X = 1;

	public static final int ASPECT_Y = 1;

	/**
	 * Request codes that onActivityResult uses to tell a camera result from an album result.
	 */
	private static final int PICK_FROM_CAMERA = 1000;

	private static final int PICK_FROM_ALBUM = 1001;

	private ImageView thumbImgView;

	private ImageView imgEmpty;

	private EditText etName;

	private EditText etContact;

	private EditText etQnaTitle;

	private EditText etContent;

	private TextView txtAttachedInfo;

	private Uri imgCaptureUri = null;

	/**
	 * Name of the attachment inside Constant.project_dir; HttpClientTask uploads that file only
	 * when the name is non-empty and the file exists.
	 */
	private String fileName;

	private String filePath;

	/**
	 * Set true by setImageViewDrawable and false by doInitAttachInfo; it decides whether the
	 * picker dialog offers the delete entry.
	 */
	private boolean isAttached = false;

	/**
	 * Records which source the most recent pick used.
	 */
	private boolean isCamera = false;

	/**
	 * Holds whichever progress dialog was opened last, by either task; the hide message and the
	 * failure path dismiss it.
	 */
	private ProgressDialog progressDialog;

	private TopNavigatorFragment topFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_qna_regist);

		// topNavigationBar layout setting
		setTopNavigationBar();

		// screen init
		initView();
	}

	@Override
	public void onBackPressed() {
		// Removes any captured or copied jpg attachment before leaving, so no photo stays behind
		// in the project directory.
		attachInitialize();
		super.onBackPressed();
	}

	private void initView() {
		// Runs first so that jpg files left by an earlier visit are not taken for this question's
		// attachment.
		attachInitialize();
		thumbImgView = (ImageView) findViewById(R.id.attachedFile);
		imgEmpty = (ImageView) findViewById(R.id.imgEmpty);
		
		U.setBackgroundResource(findViewById(R.id.bodyLayout), application.nineDrawables[6]);
		U.setBackgroundResource(findViewById(R.id.detailTitle), application.nineDrawables[1]);
		U.setBackgroundResource(findViewById(R.id.detailPlaceHolder), application.nineDrawables[0]);
		
		ImageView ivAnswerIcon = (ImageView) findViewById(R.id.imgAnswerIcon);
		U.setDrawable(ivAnswerIcon, FileName.icon_qna);
		
		// attached file
		U.setLinearLayoutParams(findViewById(R.id.lnAttachLayout), LinearLayout.LayoutParams.MATCH_PARENT, U.convertToDp(PHOTO_SIZE));
		U.setLinearLayoutParams(thumbImgView, U.convertToDp(PHOTO_SIZE - 1), U.convertToDp(PHOTO_SIZE - 1));
		
		txtAttachedInfo = (TextView) findViewById(R.id.txtAttachedInfo);
		LinearLayout.LayoutParams attachedInfoParams = (LinearLayout.LayoutParams) txtAttachedInfo.getLayoutParams();
		attachedInfoParams.leftMargin = U.convertToDp(20);
		txtAttachedInfo.setLayoutParams(attachedInfoParams);

		etName = (EditText) findViewById(R.id.txtName);
		etContact = (EditText) findViewById(R.id.txtContact);
		etQnaTitle = (EditText) findViewById(R.id.qnaTitle);
		etContent = (EditText) findViewById(R.id.txtContent);
		
		etQnaTitle.setTextColor(Color.parseColor(application.colorSet[2]));
		etQnaTitle.setBackgroundColor(Color.TRANSPARENT);
	}

	private void attachInitialize() {
		File fileDir = new File(Constant.project_dir.toString());
		// Only names whose text after the first dot is exactly "jpg" match, so "a.jpg" is removed
		// but "a.b.jpg" (extension "b.jpg") is not.
		if (fileDir.listFiles().length > 0) {
			for (File file : fileDir.listFiles()) {
				String fn = file.getName();
				int pos = fn.indexOf(".");
				if (pos > -1) {
					String ext = fn.substring(pos + 1);
					if ("jpg".equals(ext)) {
						file.delete();
					}
				}
			}
		}
	}

	private void setTopNavigationBar() {
		topFragment = (TopNavigatorFragment) getSupportFragmentManager().findFragmentById(R.id.topNavigator);
		topFragment.getView().setBackgroundResource(application.nineDrawables[7]);
		topFragment.setLeftDrawable(U.getDrawable(FileName.sub_navbar_button_back_normal));
		topFragment.setRight02Drawable(U.getDrawable(FileName.sub_navbar_button_qnasend_normal));		
		topFragment.setTxtTitle(getResources().getString(R.string.title_qna));
		topFragment.setHandler(handler);
		topFragment.setPlace("qnaRegist");
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The message code is used as an index into handlerConst; HttpClientTask posts hide's
			// ordinal, and the top navigator is given this handler in setTopNavigationBar.
			switch (handlerConst[msg.what]) {
			case normal:				
				Object[] obj = (Object[]) msg.obj;
				U.setDrawable(obj[0], (FileName)obj[1]);
				break;
			case show:
				showProgressToast(R.string.msg_loading);
				break;
			case hide:
				progressDialog.dismiss();
				// Unlike attachInitialize, this cleanup also removes png files, and it runs only
				// after a response body has been received.
				File fileDir = new File(Constant.project_dir.toString());
				if (fileDir.listFiles().length > 0) {
					for (File file : fileDir.listFiles()) {
						String fn = file.getName();
						int pos = fn.indexOf(".");
						if (pos > -1) {
							String ext = fn.substring(pos + 1);
							if ("jpg".equals(ext) || "png".equals(ext)) {
								file.delete();
							}
						}
					}
				}
				// qna ok
				alertMessageDialog(getResources().getString(R.string.msg_qna_regist_ok));
				break;
			case qna_send:
				// Only the body is mandatory; a blank name becomes the anonymity text and a blank
				// title takes the field's hint, so the request always carries both.
				if(checkCompatibility()) {
					if (!isFieldFilled(etName)) {
						etName.setText(getString(R.string.text_anonymity));	
					}
					
					if(!isFieldFilled(etQnaTitle)) {
						etQnaTitle.setText(etQnaTitle.getHint());
					}
					getQnaRegist();	
				}
				break;
			default:
				break;
			}
		}
	};

	private void getQnaRegist() {
		StringBuilder url = new StringBuilder();
		// The query string goes to getRequestUrl inside HttpClientTask; the form fields themselves
		// are sent as POST pairs there.
		url.append("uuid=").append(deviceId);
		url.append("&code=70");
		url.append("&os=Android");
		
		new HttpClientTask().execute(url.toString());
	}
	
	private boolean checkCompatibility() {
		boolean isOk = true;
		
		if (!isFieldFilled(etContent)) {
			alertDialog(etContent, getString(R.string.msg_qna_content));
			isOk = false;
		}
		
		return isOk;
	}

	private void alertMessageDialog(String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(msg);
		// The dialog cannot be cancelled, so confirming is the only way out, and confirming
		// finishes the activity with the reverse slide animation.
		alert.setCancelable(false);
		alert.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
				overridePendingTransition(R.anim.slide_reverse_left, R.anim.slide_reverse_right);
				dialog.dismiss();
			}
		});
		alert.show();
	}
	
	private void alertDialog(final View v, String msg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(msg);
		alert.setCancelable(false);
		alert.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Confirming moves focus to the offending field, here the question body, so the
				// user can type straight away.
				v.requestFocus();
			}
		});
		alert.show();
	}

	private boolean isFieldFilled(Object obj) {
		boolean isOk = false;

		// EditText extends TextView, so the first branch handles every EditText; whitespace-only
		// text counts as empty because StringUtils.isBlank is used, and any other object counts as
		// filled.
		if (obj instanceof EditText) {
			isOk = StringUtils.isBlank(((EditText) obj).getText().toString()) ? false : true;
		} else if (obj instanceof TextView) {
			isOk = StringUtils.isBlank(((TextView) obj).getText().toString()) ? false : true;
		} else {
			isOk = true;
		}
		return isOk;
	}

	public void onClickHandler(View v) {
		switch (v.getId()) {
		case R.id.lnAttachLayout:// dialog show
			// Once a photo is shown, the picker adds a third item that removes it; without one it
			// offers only album and camera.
			if (isAttached) {
				final String[] items = { getString(R.string.photo_choice_from_elbum), getString(R.string.photo_choice_from_camera), getString(R.string.photo_delete) };
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.photo_picker_title));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							doTakeAlbumAction();// take album
							break;
						case 1:
							doTakePhotoAction();// take camera
							break;
						case 2:
							doInitAttachInfo();
							break;
						}
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			} else {
				final String[] items = { getString(R.string.photo_choice_from_elbum), getString(R.string.photo_choice_from_camera) };
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.photo_picker_title));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							doTakeAlbumAction();// take album
							break;
						case 1:
							doTakePhotoAction();// take camera
							break;
						}
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * camera capture
	 */
	private void doTakePhotoAction() {
		isCamera = true;
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The name is created only when none exists yet, so a second camera shot overwrites the
		// same file instead of adding another.
		if (TextUtils.isEmpty(fileName)) {
			fileName = "qna_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
			filePath = Constant.project_dir.toString() + File.separator + fileName;
		}
		imgCaptureUri = Uri.fromFile(new File(filePath));
		// EXTRA_OUTPUT makes the camera write the full image to this Uri, which is why
		// onActivityResult reads filePath rather than the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imgCaptureUri);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PICK_FROM_CAMERA);
	}

	/**
	 * gallery pick
	 */
	private void doTakeAlbumAction() {
		isCamera = false;
		Intent intent = new Intent();
		// call android default gallery
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, PICK_FROM_ALBUM);
	}

	private void doInitAttachInfo() {
		thumbImgView.setVisibility(View.GONE);
		imgEmpty.setVisibility(View.VISIBLE);
		txtAttachedInfo.setText(getString(R.string.text_qna_attach));

		// Deletes the attachment file itself, so a later send finds no file and HttpClientTask
		// falls back to a plain post.
		File f = new File(Constant.project_dir.toString(), fileName);
		if (f.exists()) {
			f.delete();
		}
		isAttached = false;
	}

	private void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath) {
		File fileCacheItem = new File(strFilePath);
		OutputStream out = null;

		try {
			fileCacheItem.createNewFile();
			out = new FileOutputStream(fileCacheItem);

			// Quality 100 JPEG re-encoding gives every album pick the same .jpg form in the
			// project directory, whatever its source format.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

			// The thumbnail is read back from the written file, so the size shown is that of the
			// saved JPEG.
			setImageViewDrawable(strFilePath, thumbImgView, U.convertToDp(110));

		} catch (Exception e) {
			e.printStackTrace();
			// A bitmap that could not be read or written leaves no empty attachment behind.
			fileCacheItem.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or picker leaves the previous attachment and its thumbnail untouched.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case PICK_FROM_CAMERA:
			setImageViewDrawable(filePath, thumbImgView, U.convertToDp(110));
			break;
		case PICK_FROM_ALBUM:
			imgCaptureUri = data.getData();
			String strPath = getRealImagePath(imgCaptureUri);
			if (strPath == null) {
				break;
			}
			// A path containing "://" is treated as a remote URL and downloaded first; a local
			// path is decoded and copied under a fresh qna_<millis>.jpg name.
			if (strPath.indexOf("://") > -1) {
				new ImageDownloader().execute(strPath);
			} else {
				// attached file name
				fileName = "qna_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
				filePath = Constant.project_dir.toString() + File.separator + fileName;

				Bitmap b = BitmapFactory.decodeFile(strPath);

				SaveBitmapToFileCache(b, filePath);
			}
			break;
		}
	}

	private String getRealImagePath(Uri uriPath) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uriPath, proj, null, null, null);
		// A provider without the data column, such as a documents picker, gives no path (null).
		int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index < 0 || !cursor.moveToFirst()) {
			return null;
		}
		// Returns the file path from the first row of the DATA column.
		return cursor.getString(column_index);
	}

	public void setImageViewDrawable(String strFilePath, ImageView iv, int outWidthCount) {

		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(strFilePath, o);

		// Sampling is driven by the longer side: for a 3000 by 2000 image, scale is 3000, and with
		// a target of 300 pixels inSampleSize is 10, which the decoder may lower to a power of
		// two.
		int scale = o.outHeight;

		Drawable drawable = null;

		if (o.outWidth > o.outHeight) {
			scale = o.outWidth;
		}

		Bitmap bmp = null;
		// 바로 Drawable를 만들면 메모리 오버풀로가 발생할 수 있으므로. 크기를 줄인후 Drawable를 만들도록 한다.
		if (outWidthCount < scale) {
			int insample = scale / outWidthCount;

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = insample;
			bmp = BitmapFactory.decodeFile(strFilePath, options);
		} else {

			bmp = BitmapFactory.decodeFile(strFilePath);
		}

		// The size label reads the file on disk, not the scaled bitmap, so it reports the real
		// upload size.
		File f = new File(strFilePath);

		drawable = new BitmapDrawable(bmp);

		iv.setVisibility(View.VISIBLE);
		imgEmpty.setVisibility(View.GONE);
		iv.setImageDrawable(drawable);
		isAttached = true;

		String unit;
		// The float keeps a decimal in the label: 500 bytes shows "500.0 byte", 1536 bytes shows
		// "1.5 kb", and 3145728 bytes shows "3.0 mb"; Locale.US makes the formatted text use a dot
		// so NumberUtils.toFloat can parse it back.
		float fileSize = f.length();

		if(fileSize < 1024.0f) {
			unit = "byte";			
			txtAttachedInfo.setText("image.jpg"+ " ("+fileSize+" "+unit+")");
		} else if( fileSize >=1024.0f && fileSize < 1024.0f*1024) {
			unit = "kb";
			fileSize = fileSize  / 1024.0f;			
			fileSize = NumberUtils.toFloat(String.format(Locale.US, "%.1f", fileSize));			
			txtAttachedInfo.setText("image.jpg"+ " ("+fileSize+" "+unit+")");
		} else {
			unit = "mb";
			fileSize = fileSize  / 1024.0f / 1024.0f;			
			fileSize = NumberUtils.toFloat(String.format(Locale.US, "%.1f", fileSize));			
			txtAttachedInfo.setText("image.jpg"+ " ("+fileSize+" "+unit+")");
		}		
	}

	/**
	 * Maps an EXIF orientation tag to a clockwise angle; any other tag, including normal or
	 * flipped values, gives 0.
	 */
	public int exifOrientationToDegrees(int orientation) {
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}

	public Bitmap rotate(Bitmap bitmap, int degrees) {
		// A zero angle or a null bitmap returns the input unchanged; otherwise it is rotated about
		// its centre, and the original is recycled when a new bitmap is produced, so callers must
		// use only the returned one.
		if (degrees != 0 && bitmap != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
			try {
				Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				if (bitmap != rotated) {
					bitmap.recycle();
					bitmap = rotated;
				}
			} catch (OutOfMemoryError ex) {
				// We have no memory to rotate. Return the original bitmap.
				ex.printStackTrace();
			}
		}
		return bitmap;
	}

	// Http Client
	private class HttpClientTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// The dialog is stored in the shared field so the hide message or the failure branch
			// below can dismiss it.
			progressDialog = ProgressDialog.show(QnaRegistActivity.this, "", getString(R.string.msg_loading));
		}

		@Override
		protected String doInBackground(String... args) {
			String responseBody = "";
			String url = getRequestUrl(args[0]);

			HttpClient httpclient = new DefaultHttpClient();
			try {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("uuid", application.getDeviceId_2()));
				nameValuePairs.add(new BasicNameValuePair("token", application.getRegId()));
				nameValuePairs.add(new BasicNameValuePair("os", "Android"));
				nameValuePairs.add(new BasicNameValuePair("name", etName.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("phone", etContact.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("title", etQnaTitle.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("question", etContent.getText().toString()));
				// StringUtils.defaultString turns a null fileName into an empty name so the File
				// can be built; the isEmpty check then selects the plain post.
				File f = new File(Constant.project_dir.toString(), StringUtils.defaultString(fileName));
				if (!TextUtils.isEmpty(fileName) && f.exists()) {
					responseBody = HttpPostSender.sendMultipartPost(url, nameValuePairs, f.getPath());
				} else {
					responseBody = HttpPostSender.sendPost(url, nameValuePairs);
				}
			} catch (Exception e) {
				U.e(e);
				// A null body tells onPostExecute that the request failed.
				responseBody = null;
			} finally {
				httpclient.getConnectionManager().shutdown();
			}

			return responseBody;
		}

		@Override
		protected void onPostExecute(String responseBody) {
			// A failed request keeps the form and says so, instead of the "registered" dialog.
			if (responseBody == null) {
				progressDialog.dismiss();
				alertDialog(etContent, getString(R.string.err_network_error));
				return;
			}
			parseResponseBody(responseBody);
			// Goes through the handler so the cleanup and the success dialog share the hide path.
			handler.sendEmptyMessage(HandlerConst.hide.ordinal());
		}
	}// end HttpClientTask

	private class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(QnaRegistActivity.this, "", "downloading...");
		}

		@Override
		protected Bitmap doInBackground(String... param) {
			// Returns null when the server does not answer 200, sends no body, or the request
			// fails.
			return downloadBitmap(param[0]);
		}

		@Override
		protected void onPostExecute(Bitmap bm) {
			// attached file name
			fileName = "qna_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
			filePath = Constant.project_dir.toString() + File.separator + fileName;

			SaveBitmapToFileCache(bm, filePath);

			progressDialog.dismiss();
		}

		private Bitmap downloadBitmap(String url) {
			final DefaultHttpClient client = new DefaultHttpClient();

			final HttpGet getRequest = new HttpGet(url);

			try {
				HttpResponse response = client.execute(getRequest);

				final int statusCode = response.getStatusLine().getStatusCode();

				if (statusCode != HttpStatus.SC_OK) {
					return null;
				}

				final HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream inputStream = null;
					try {
						inputStream = entity.getContent();

						return BitmapFactory.decodeStream(inputStream);
					} finally {
						if (inputStream != null) {
							inputStream.close();
						}

						entity.consumeContent();
					}
				}
			} catch (Exception e) {
				// Aborting releases the connection of a request that failed midway; the method
				// then returns null.
				getRequest.abort();
			} finally {
				client.getConnectionManager().shutdown();
			}

			return null;
		}
	}
}
