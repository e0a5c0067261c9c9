/*
 * Shows a company's address on a map. onCreate shows a loading toast, reads the company info from
 * the intent, titles the top bar with the company name and starts LocationAsync, which sends
 * address plus addressExt to the Google geocoding web service on a worker thread. Back on the main
 * thread, onPostExecute stores the first result's latitude and longitude in fields and posts
 * show_address to the handler. The handler then drops an azure marker, zooms the camera in and
 * cancels the toast. If geocoding fails, the error is only logged, no marker appears and the toast
 * runs out on its own.
 */
package com.galledor.amm.company.u00873.app;

import android.annotation.SuppressLint;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galledor.amm.company.u00873.AmmApplication;
import com.galledor.amm.company.u00873.R;
import com.galledor.amm.company.u00873.bean.AmmCompanyInfo;
import com.galledor.amm.company.u00873.enm.FileName;
import com.galledor.amm.company.u00873.enm.HandlerConst;
import com.galledor.amm.company.u00873.fragments.TopNavigatorFragment;
import com.galledor.amm.company.u00873.util.U;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AddrMapActivity extends FragmentActivity {

	private AmmCompanyInfo ammCompanyInfo;
	private TopNavigatorFragment topFragment;
	private AmmApplication application;

	private String address;

	private Toast loadingToast;

	/**
	 * Lets the handler turn msg.what back into a constant, so senders must pass the constant's
	 * ordinal(), as onPostExecute does.
	 */
	HandlerConst[] handlerConst = HandlerConst.values();

	private Geocoder geocoder = null;

	private double latitude;
	private double longitude;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (handlerConst[msg.what]) {
			case show_address:
				showMapCamera();
				hideProgressToast();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_map);

		// Shown before the lookup starts and cancelled only when show_address is handled.
		showProgressToast(R.string.msg_loading);
		initView();

	}

	private void initView() {
		application = (AmmApplication) getApplicationContext();
		// The intent must carry a bundle under "compay.info" that holds the company info under
		// "bn.company.info".
		ammCompanyInfo = (AmmCompanyInfo) getIntent().getBundleExtra("compay.info").get("bn.company.info");

		setTopNavigationBar();

		geocoder = new Geocoder(this);

		// The two parts are joined with no separator between them.
		address = ammCompanyInfo.address + ammCompanyInfo.addressExt;
		// Geocoding runs off the main thread. The coordinates are only filled in later, by
		// onPostExecute, so this call places nothing yet.
		new LocationAsync().execute(address);

		// move to location
		showMapCamera();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_reverse_left, R.anim.slide_reverse_right);

	}

	/**
	 * Inflates the custom notification layout into a long, vertically centred toast and keeps it
	 * in loadingToast so hideProgressToast can cancel it.
	 */
	private final void showProgressToast(int resId) {
		loadingToast = new Toast(this);
		loadingToast.setView(getLayoutInflater().inflate(R.layout.w_transient_notification, null));
		loadingToast.setText(getString(resId));
		loadingToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		loadingToast.setDuration(Toast.LENGTH_LONG);
		loadingToast.show();
	}

	private final void hideProgressToast() {
		if (loadingToast != null) {
			loadingToast.cancel();
			// Clearing the field makes any later call do nothing.
			loadingToast = null;
		}
	}

	private void showMapCamera() {

		// Until geocoding succeeds, latitude and longitude keep their default 0.0, and nothing is
		// placed.
		if (latitude == 0 && longitude == 0) {
			return;
		}
		// Each call adds one more marker at the stored coordinates and recentres the camera there
		// at zoom 17.
		GoogleMap googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		LatLng latLng = new LatLng(latitude, longitude);
		
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		googleMap.addMarker(new MarkerOptions().position(latLng).snippet(address).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
		googleMap.getUiSettings().setCompassEnabled(true);
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));

	}
	
	private void setTopNavigationBar() {
		topFragment = (TopNavigatorFragment) getSupportFragmentManager().findFragmentById(R.id.topNavigator);
		topFragment.getView().setBackgroundResource(application.nineDrawables[7]);

		topFragment.setLeftDrawable(U.getDrawable(FileName.sub_navbar_button_back_normal));

		topFragment.setTxtTitle(ammCompanyInfo.name);

	}

	public class LocationAsync extends AsyncTask<String, String, JSONObject>
    {
          @Override
          protected JSONObject doInBackground(String... params)
          {
                return getJSONObj(params[0]);
          }

          @Override
          protected void onPostExecute(JSONObject obj)
          {
                try
                {
                	// Takes only the first geocoding result; a null obj, an empty results array or
                	// a missing key throws and is caught below, leaving the coordinates unset.
                	JSONObject location = obj.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
                	// The casts expect the values as Double; any other type also lands in the
                	// catch.
                	latitude = (Double) location.get("lat");
                	longitude = (Double) location.get("lng");
                	U.v(latitude);
                	U.v(location);
                	// The fields are written before the message is sent, and the handler runs on
                	// this same main thread, so showMapCamera sees the new values.
                	handler.sendEmptyMessage(HandlerConst.show_address.ordinal());
                	
                }
                catch (Exception e)
                {
                      U.e(e);
                }
          }
          
    }
	
	  // Geocodes the address through the Google geocoding web service
	  public static JSONObject getJSONObj(String address)
	  {

		  // Each of the three steps logs its own error and lets the next one run. When the
		  // connection fails, is stays null, the read step throws, and parsing then fails too, so
		  // null is returned.
		  String result = "";
	        InputStream is = null;
	        JSONObject jsonObject  = null;
	        try
	        {
	        	// The address is URL-encoded for the query string, which carries every parameter
	        	// even though the request is a POST.
	        	String sUrl="http://maps.googleapis.com/maps/api/geocode/json?address="+URLEncoder.encode(address)+"&sensor=false";
	                HttpClient httpclient = new DefaultHttpClient();
	                HttpPost request = new HttpPost(sUrl);
	                HttpResponse response = httpclient.execute(request);
	                HttpEntity entity = response.getEntity();
	                is = entity.getContent();
	        }
	        catch (Exception e)
	        {
	        		U.e(e);
	        }
	        try
	        {
	                // Lines are appended without separators, which leaves the meaning of the JSON
	                // text unchanged.
	                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
	                StringBuilder sb = new StringBuilder();
	                String line = null;
	                while ((line = reader.readLine()) != null)
	                {
	                      sb.append(line);
	                }
	                is.close();
	                result = sb.toString();
	        }
	        catch (Exception e)
	        {
	                U.e(e);
	        }
	        finally
	        {
	                // Closing the stream also releases the connection, on success and on error.
	                if (is != null) try { is.close(); } catch (Exception e) { }
	        }
	        try
	        {
	                jsonObject = new JSONObject(result);
	        }
	        catch (JSONException e)
	        {
	                U.e(e);
	        }
	        // Null whenever the response could not be parsed; the catch in onPostExecute absorbs
	        // that case.
	        return jsonObject;
	  }	
	
}
