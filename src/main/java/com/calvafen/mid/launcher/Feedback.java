/*
 * Collects feedback text and an optional contact address, checks them, and sends them with the app
 * version and license by POST from a background task. The submit button stays disabled until the
 * task reports back; success closes the screen, and failure leaves the form for another try.
 */
package com.calvafen.mid.launcher;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calvafen.launcher.common.utils.RUtilities;
import com.dorletec.mid.launcher.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The feedback form: the text and an optional e-mail address, sent by POST to the feedback
 * server.
 */
public class Feedback extends Activity {
	public static final String URL = "http://feedback.example/feedback/submit.html";

	private EditText contactEdit;
	private EditText contentEdit;
	private Button submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		contactEdit = (EditText) findViewById(R.id.edittext_contact_info);
		contentEdit = (EditText) findViewById(R.id.edittext_context);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		String contact = contactEdit.getText().toString().trim();
		String content = contentEdit.getText().toString().trim();
		// Checked after trimming, so text made only of spaces counts as empty.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, R.string.context_is_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// The contact may be left empty, but anything typed must match the platform's e-mail
		// pattern.
		if (!TextUtils.isEmpty(contact) && !Patterns.EMAIL_ADDRESS.matcher(contact).matches()) {
			Toast.makeText(this, R.string.email_is_format, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!RUtilities.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
			return;
		}
		// Disabled so a second tap cannot start a second send; onPostExecute enables it again.
		submit.setEnabled(false);
		new SendTask().execute(contact, content);
	}

	private String version() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Without package info the version is sent as an empty field.
			return "";
		}
	}

	private class SendTask extends AsyncTask<String, Void, Boolean> {
		private String license;
		private String version;

		@Override
		protected void onPreExecute() {
			// Read on the main thread before doInBackground starts.
			license = RUtilities.getLicense(Feedback.this);
			version = version();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			HttpURLConnection conn = null;
			try {
				// Each value is URL-encoded as UTF-8, so a space becomes "+" and "&" becomes "%26"
				// and cannot split the fields.
				String body = "contact=" + URLEncoder.encode(params[0], "UTF-8")
						+ "&content=" + URLEncoder.encode(params[1], "UTF-8")
						+ "&version=" + URLEncoder.encode(version == null ? "" : version, "UTF-8")
						+ "&license=" + URLEncoder.encode(license, "UTF-8");
				byte[] bytes = body.getBytes("UTF-8");
				conn = (HttpURLConnection) new URL(URL).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// The body's byte length is known, so it is streamed with a fixed Content-Length.
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
				// Any status other than 200 counts as failure without reading the body.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return false;
				}
				InputStream in = conn.getInputStream();
				StringBuilder sb = new StringBuilder();
				byte[] buffer = new byte[256];
				int len;
				while ((len = in.read(buffer)) != -1) {
					sb.append(new String(buffer, 0, len, "UTF-8"));
				}
				in.close();
				// Success needs the body to be exactly "success" once surrounding whitespace is
				// trimmed.
				return "success".equals(sb.toString().trim());
			} catch (IOException e) {
				// Timeouts after the 15 seconds set above end here too, and count as failure.
				e.printStackTrace();
				return false;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Enabled again in both outcomes.
			submit.setEnabled(true);
			if (result) {
				Toast.makeText(Feedback.this, R.string.success, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(Feedback.this, R.string.fail, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
