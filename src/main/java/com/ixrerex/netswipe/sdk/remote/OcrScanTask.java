/*
 * Uploads one captured card image to the server, together with device details and fixed OCR
 * parameters, and reports the card number through the manager's callback. If the first reply
 * already holds the result, the number is delivered at once. If the reply is OCR_ERROR, the task
 * instead polls a second endpoint with the returned request reference, about once a second, until
 * the status leaves PENDING or the manager stops or the task is cancelled. There is no
 * onPostExecute override, so finishing this task starts no further queued task. Failures go to
 * manager.handleError unless the manager was stopped or the task cancelled.
 */
package com.ixrerex.netswipe.sdk.remote;

import android.os.AsyncTask;
import android.os.Build;

import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.enums.HttpOcrRequestStatus;
import com.ixrerex.netswipe.sdk.enums.RemoteCallState;
import com.ixrerex.netswipe.sdk.ocr.LibLoader;
import com.ixrerex.netswipe.sdk.ocr.VersionInfo;
import com.ixrerex.netswipe.sdk.util.codec.StringDecoder;
import com.ixrerex.netswipe.sdk.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class OcrScanTask extends AsyncTask<Void, Void, Boolean> {
	final RemoteManager manager;

	OcrScanTask(RemoteManager manager) {
		this.manager = manager;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		manager.state = RemoteCallState.INITIATE_OCR_SCAN_CALL_PENDING;

		try {
			HttpPost httpPost;
			final HttpResponse httpResponse;
			final MultipartEntity multipartEntity;
			final JSONObject mobileDeviceDetail;
			final JSONObject mobileOcrRequest;
			JSONObject json;
			String errorStatus;
			String ocrStatus;
			final NetswipeCardInformation cardInformation;
			final String requestReference;
			HttpOcrRequestStatus httpOcrRequestStatus;
			final List<NameValuePair> pollRequestParameters;

			// An InterruptedException from the sleep between polls is caught by the inner handler
			// and ends the task with false without calling handleError. All other exceptions reach
			// the outer handler.
			try {
				httpPost = new HttpPost(StringDecoder.decode(new byte[] {},
						-2501886002573854064L)
						+ RemoteManager.serverUrl
						+ StringDecoder.decode(new byte[] {},7121953110498230557L));
				multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				// Device details travel as a single JSON string part. CPU count, family and
				// features, and the fingerprint part, come from LibLoader using the manager's
				// context.
				mobileDeviceDetail = new JSONObject();
				mobileDeviceDetail.put("sdk-platform", "Android");
				mobileDeviceDetail.put("sdk-version", VersionInfo.sdkVersion);
				mobileDeviceDetail.put("manufacturer", Build.MANUFACTURER);
				mobileDeviceDetail.put("model", Build.MODEL);
				mobileDeviceDetail.put("software-version", Build.VERSION.RELEASE);
				mobileDeviceDetail.put("software-build-number",
						Build.DISPLAY);
				mobileDeviceDetail.put("kernel-version",
						System.getProperty("os.version"));
				mobileDeviceDetail.put("cpuCount",
						LibLoader.getCpuCount(manager.context));
				mobileDeviceDetail.put("cpuFamily",
						LibLoader.getCpuFamily(manager.context));
				mobileDeviceDetail.put("cpuFeatures",
						LibLoader.getCpuFeatures(manager.context));
				// Without a location, latitude and longitude are sent as the string "0" rather
				// than as numbers.
				if (manager.location != null) {
					mobileDeviceDetail.put("latitude",
							manager.location.getLatitude());
					mobileDeviceDetail.put("longitude",
							manager.location.getLongitude());
				} else {
					mobileDeviceDetail.put("latitude", "0");
					mobileDeviceDetail.put("longitude", "0");
				}
				multipartEntity.addPart("mobileDeviceDetail", new StringBody(
						mobileDeviceDetail.toString()));
				multipartEntity.addPart("merchantApiToken", new StringBody(manager.merchantApiToken));
				multipartEntity
						.addPart("merchantApiSecret", new StringBody(manager.merchantApiSecret));
				multipartEntity.addPart("digitalFingerprint", new StringBody(LibLoader.getID(manager.context)));
				mobileOcrRequest = new JSONObject();
				// These fixed tuning values go with every upload and are serialized into one JSON
				// string part, along with the OCR build number.
				mobileOcrRequest.put("roi_left_margin", 0.0675);
				mobileOcrRequest.put("roi_right_margin", 0.0675);
				mobileOcrRequest.put("roi_top_margin", 0.138);
				mobileOcrRequest.put("roi_bottom_margin", 0.138);
				mobileOcrRequest.put("roi_horizontal_deviation", 0.06);
				mobileOcrRequest.put("roi_vertical_deviation", 0.08);
				mobileOcrRequest.put("ldp_top_line_weight_threshold", 90.0);
				mobileOcrRequest.put("ldp_bottom_line_weight_threshold", 90.0);
				mobileOcrRequest.put("ldp_left_line_weight_threshold", 54.0);
				mobileOcrRequest.put("ldp_right_line_weight_threshold", 54.0);
				mobileOcrRequest.put("lines_hard_threshold", 3.25);
				mobileOcrRequest.put("lines_soft_threshold", 3.25);
				mobileOcrRequest.put("lines_alpha", 0.85);
				mobileOcrRequest.put("corners_hard_threshold", 1.5);
				mobileOcrRequest.put("corners_soft_threshold", 1.5);
				mobileOcrRequest.put("corners_alpha", 0.2);
				mobileOcrRequest.put("frame_time_base_distance", 0.04);
				mobileOcrRequest.put("focus_score_hard_threshold", 150);
				mobileOcrRequest.put("run_logo_detection", 0);
				mobileOcrRequest.put("run_corner_detection", 0);
				mobileOcrRequest.put("ocrBuildNumber", VersionInfo.ocrBuildNumber);
				multipartEntity.addPart("mobileOcrRequest", new StringBody(
						mobileOcrRequest.toString()));
				// The raw bytes in manager.imageData are sent as a binary part named
				// mobileOCRImage, with the file name image.
				multipartEntity.addPart("mobileOCRImage", new ByteArrayBody(manager.imageData, "image"));

				httpPost.setEntity(multipartEntity);

				httpResponse = manager.httpClient.execute(httpPost);
				Logger.log("RemoteManager", "INITIATE_OCR_SCAN_CALL got response");
				json = new JSONObject(EntityUtils.toString(httpResponse.getEntity()));

				// A status of ERROR uses errorText as the message, or an empty message if
				// errorText is absent. Any other non-empty status becomes "requestStatus: "
				// followed by the status.
				errorStatus = json.getString("status");
				if (!errorStatus.equals("")) {
					if (errorStatus.equals("ERROR")) {
						throw new Exception(json.optString("errorText", ""));
					} else {
						throw new Exception("requestStatus: " + errorStatus);
					}
				}

				ocrStatus = json.getString("ocrStatus");
				// OCR_SUCCESS takes the card number straight from this reply and ends the task
				// without polling. The callback is skipped if the manager was stopped or the task
				// cancelled.
				if (ocrStatus.equals("OCR_SUCCESS")) {
					cardInformation = new NetswipeCardInformation();
					cardInformation.setCardNumber(json
							.getString("cardNumber"));
					manager.state = RemoteCallState.INITIATE_OCR_SCAN_CALL_FINISHED;
					if (!manager.stopped && !isCancelled())
						manager.callback.onCardInformation(cardInformation);
				} else if (ocrStatus.equals("OCR_ERROR")) {
					// On OCR_ERROR, the reply's requestReference is posted with the merchant
					// credentials to a second decoded endpoint. The same HttpPost object is
					// re-sent on every poll.
					manager.state = RemoteCallState.INITIATE_OCR_SCAN_CALL_PENDING_AND_POLLING;
					requestReference = json
							.getString("requestReference");
					httpPost = new HttpPost(StringDecoder.decode(new byte[] {},
							-2501886002573854064L)
							+ RemoteManager.serverUrl
							+ StringDecoder.decode(new byte[] {},-977007590278458498L));
					pollRequestParameters = new ArrayList<NameValuePair>();
					pollRequestParameters.add(new BasicNameValuePair("merchantApiToken", manager.merchantApiToken));
					pollRequestParameters.add(new BasicNameValuePair("merchantApiSecret", manager.merchantApiSecret));
					pollRequestParameters.add(new BasicNameValuePair("requestReference", requestReference));
					httpPost.setEntity(new UrlEncodedFormEntity(pollRequestParameters,
							HTTP.UTF_8));

					// polling

					httpOcrRequestStatus = HttpOcrRequestStatus.PENDING;
					// One card information object is shared by all polls. It is filled only when a
					// poll returns an empty httpOcrRequestStatus.
					cardInformation = new NetswipeCardInformation();

					// The loop ends as soon as a poll yields any status other than PENDING. A stop
					// or cancel also ends it, and in that case the task still returns true.
					while (httpOcrRequestStatus == HttpOcrRequestStatus.PENDING && !manager.stopped && !isCancelled()) {
						long startTime = System.currentTimeMillis();
						json = new JSONObject(EntityUtils
								.toString(manager.httpClient.execute(httpPost).getEntity()));

						errorStatus = json.getString("status");
						// A TIMEOUT status ends polling without reading httpOcrRequestStatus. No
						// other value of status is checked here.
						if (errorStatus.equals("TIMEOUT")) {
							httpOcrRequestStatus = HttpOcrRequestStatus.TIMEOUT;
						} else {
							ocrStatus = json
									.getString("httpOcrRequestStatus");
							// An empty httpOcrRequestStatus means success and carries the card
							// number. Unrecognized values map to UNKNOWN, which also ends the
							// loop.
							if (ocrStatus.equals("")) {
								cardInformation.setCardNumber(json.getString("cardNumber"));

								httpOcrRequestStatus = HttpOcrRequestStatus.OK;
							} else if (ocrStatus.equals("NOT_READABLE")) {
								httpOcrRequestStatus = HttpOcrRequestStatus.NOT_READABLE;
							} else if (ocrStatus.equals("PENDING")) {
								httpOcrRequestStatus = HttpOcrRequestStatus.PENDING;
							} else {
								httpOcrRequestStatus = HttpOcrRequestStatus.UNKNOWN;
							}
						}

						if (!manager.stopped && !isCancelled()) {
							// Every poll result is reported with the server's nrOfProgressEvents,
							// including the final one. The callback receives the same
							// cardInformation object each time.
							manager.callback.onPollResult(json
									.getInt("nrOfProgressEvents"),
									httpOcrRequestStatus, cardInformation);

							// Only pending polls wait, padding each round to at least one second.
							// A request that took 300 ms is followed by a 700 ms sleep, and one
							// that took over 1000 ms by none.
							if (httpOcrRequestStatus == HttpOcrRequestStatus.PENDING) {
								long stopTime = System.currentTimeMillis();
								long elapsedTime = stopTime - startTime;

								if (elapsedTime < 1000)
									Thread.sleep(1000 - elapsedTime);
							}
						}
					}
				} else {
					// Any ocrStatus other than OCR_SUCCESS or OCR_ERROR is reported as an error
					// carrying that status.
					throw new Exception("ocrStatus: " + ocrStatus);
				}
			} catch (InterruptedException e) {
				return false;
			}
		} catch (final Exception e) {
			if (!manager.stopped && !isCancelled())
				manager.handleError(e);
			return false;
		}

		return true;
	}

}
