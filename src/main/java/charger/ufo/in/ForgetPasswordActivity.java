/*
 * Collects an email address, checks it against a regular expression, and asks a remote service to
 * start a password reset for it, then reports the outcome in a dialog. The click listener in
 * onCreate validates the trimmed text and starts AsyncTaskForgetPassword. That task picks a user
 * or manager task from the "user" intent extra, fetches the reply through getJSON and reads a
 * "success" flag from its "response" object. The fields strEmailAddress, user, pDialog and dialog
 * are shared between the listener, the task and the dialog buttons, so the address must be stored
 * before the task runs.
 */
package charger.ufo.in;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity
{
	EditText userEmail;
	Button btnSend;
	Dialog dialog;
	String strEmailAddress = null;
	private ProgressDialog pDialog;
	String user = "";
	private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
			+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		userEmail = (EditText) findViewById(R.id.userEmail);
		btnSend = (Button) findViewById(R.id.btnSend);
		// Only the exact value "user" later selects the user task; any other string selects the
		// manager task.
		user = getIntent().getStringExtra("user");
		btnSend.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				strEmailAddress = userEmail.getText().toString().trim();

				// matches requires the whole string to fit the pattern, which is why spaces are
				// trimmed off first.
				if (!strEmailAddress.matches(EMAIL_PATTERN))
				{
					userEmail.setError(getString(R.string.email_address_is_invalid));
				}
				else
				{
					new AsyncTaskForgetPassword().execute();
				}
			}
		});
	}

	/**
	 * Performs a blocking GET and returns the body with "\n" after every line. It returns null
	 * when the status is neither 200 nor 201, the URL is malformed or an I/O error occurs, and
	 * callers treat null as no network reply. It has to run off the UI thread, as doInBackground
	 * does.
	 */
	public String getJSON(String url)
	{
		HttpURLConnection c = null;
		try
		{
			URL u = new URL(url);
			c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.setRequestProperty("Content-length", "0");
			c.setUseCaches(false);
			c.setAllowUserInteraction(false);
			c.connect();
			int status = c.getResponseCode();
			switch (status)
			{
				case 200:
				case 201:
					BufferedReader br = new BufferedReader(new InputStreamReader(c
							.getInputStream()));
					StringBuilder sb = new StringBuilder();
					String line;
					while ((line = br.readLine()) != null)
					{
						sb.append(line + "\n");
					}
					br.close();
					return sb.toString();
			}
		}
		catch (MalformedURLException ex)
		{

		}
		catch (IOException ex)
		{

		}
		finally
		{
			// The finally block also runs after the return inside the switch, so the connection is
			// disconnected on every path once it has been opened.
			if (c != null)
			{
				try
				{
					c.disconnect();
				}
				catch (Exception ex)
				{

				}
			}
		}
		return null;
	}

	/**
	 * onPreExecute shows the progress dialog on the UI thread, doInBackground makes the request,
	 * and onPostExecute dismisses the dialog and shows the outcome. Results pass between these
	 * steps through responseSignIp and strSucess, since doInBackground returns null.
	 */
	class AsyncTaskForgetPassword extends AsyncTask<String, String, String>
	{
		String responseSignIp;
		String strSucess = "";

		protected void onPreExecute()
		{

			// Showing progress dialog
			pDialog = new ProgressDialog(ForgetPasswordActivity.this, R.style.full_screen_dialog);
			// With cancel disabled, the dialog stays up until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
			pDialog.show();
		}

		protected String doInBackground(String... params)
		{
			String urlSignIn;
			// the address may contain '+' and other characters reserved in a query string
			String encodedEmail;
			try
			{
				encodedEmail = URLEncoder.encode(strEmailAddress, "UTF-8");
			}
			catch (UnsupportedEncodingException ex)
			{
				// UTF-8 is a charset every Java platform must support, so this fallback to the raw
				// address is not expected to run.
				encodedEmail = strEmailAddress;
			}
			if(user.equals("user"))
			{	
				urlSignIn = "http://service.example/api2/index.php?task=user_forgot_password&email=" + encodedEmail;
			}
			else
			{
				urlSignIn = "http://service.example/api2/index.php?task=manager_forgot_password&email=" + encodedEmail;
			}
			responseSignIp = getJSON(urlSignIn);
			if (responseSignIp != null)
			{
				try
				{
					JSONObject response;
					// The body is expected to look like {"response":{"success":...}}. A parse
					// failure or a missing key leaves strSucess as "", which onPostExecute shows
					// as the not-found message.
					response = new JSONObject(responseSignIp)
							.getJSONObject("response");
					strSucess = response.getString("success");

				}
				catch (Exception ex)
				{

				}
			}
			return null;
		}

		protected void onPostExecute(String result)
		{
			pDialog.dismiss();
			// A null reply means the request failed and gets the toast, while any non-null reply
			// opens the dialog, even one that could not be parsed.
			if (responseSignIp != null)
			{
				dialog = new Dialog(ForgetPasswordActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.check_your_mail);
				dialog.show();
				TextView textView = (TextView) dialog.findViewById(R.id.text3);
				Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

				// The comparison ignores case, so "TRUE" also counts as success. On success OK
				// closes both the dialog and the activity; otherwise it closes only the dialog, so
				// the user can edit the address and send again.
				if (strSucess.equalsIgnoreCase("true"))
				{
					textView.setText(R.string.please_check_your_mail);
					btn_ok.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							dialog.dismiss();
							finish();
						}
					});
				}
				else
				{
					textView.setText(R.string.email_id_doesnot_exist);
					btn_ok.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{

							dialog.dismiss();
						}
					});
				}
			}
			else
			{
				Toast.makeText(ForgetPasswordActivity.this, R.string.intenetMessage,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
