/*
 * Runs the paid extras screen: it buys an ad-free flag and paid backups through in-app billing,
 * uploads the saved position list to a server, and downloads it again by key. A purchase goes
 * through onIabPurchaseFinished, consumeItem and the inventory listener, which consumes every
 * owned item and, by SKU, either hides ads or calls SaveData. SaveData and RestoreData send POST
 * requests whose replies arrive in BackupUploadCompleted and RestoreDownloadCompleted. The
 * preferences savePending, lastKeys and lastDates hold state between these steps, and onResume
 * redraws the screen from them after each outcome.
 */
package selsatro.benamati.it;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import selsatro.benamati.it.inappbilling.util.IabHelper;
import selsatro.benamati.it.inappbilling.util.IabResult;
import selsatro.benamati.it.inappbilling.util.Inventory;
import selsatro.benamati.it.inappbilling.util.Purchase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import nornelio.benamati.it.DownloadWebpageWithPost;
import nornelio.benamati.it.Preferences;

public class ExtraActivity extends Activity
{
	/**
	 * Created in onCreate and set back to null in onDestroy; every billing call and
	 * onActivityResult goes through it.
	 */
	IabHelper mHelper = null;
	static final String NOADS_SKU = "selsatro.noads";
	static final String BACKUP_SKU = "selsatro.backup";
	/**
	 * Runs after the purchase dialog ends. It does not grant anything itself: success, or response
	 * 7, leads to an inventory query that applies whatever is owned.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			// response 7: item already owned, consume it anyway
			if (result.isFailure() && result.getResponse() != 7)
				Log.d("tracelog", "Result failure");
			else
				consumeItem();
		}
	};
	IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			if (result.isFailure())
				Log.d("tracelog", "QueryInventoryFinishedListener failure");
			else
			{
				// Every owned purchase is consumed, so both SKUs stay buyable again. A second
				// backup is paid again, and ads stay hidden only through the stored preference.
				List<Purchase> ar = inventory.getAllPurchases();
				for (int i = 0; i < ar.size(); i++)
				{
					String sku = ar.get(i).getSku();
					mHelper.consumeAsync(ar.get(i), mConsumeFinishedListener);

					if (sku.equals(NOADS_SKU))
					{
						Log.d("tracelog", "NOADS_SKU processato!!!!!");
						// The flag is saved in preferences so onCreate keeps the button disabled
						// on later visits, even though the purchase itself is consumed.
						Preferences.getInstance(ExtraActivity.this).setBoolean("hideAds", true);
						((Button) findViewById(R.id.buttonNoAds)).setEnabled(false);
					}
					else if (sku.equals(BACKUP_SKU))
					{
						Log.d("tracelog", "BACKUP_SKU processato!!!!!");
						SaveData();
					}
					else
						Log.d("tracelog", "SKU non riconosciuto: " + sku);
				}
			}
		}
	};
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
		public void onConsumeFinished(Purchase purchase, IabResult result)
		{
			if (result.isSuccess())
				Log.d("tracelog", "Acquisto concluso con successo!!!!!!!!!!!!!!!!!!");
			else
				Log.d("tracelog", "OnConsumeFinishedListener failure");
		}
	};
	
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme is applied before super.onCreate and setContentView, so the inflated layout
		// uses it.
		Preferences.getInstance(this).setCurrentTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extra);
		
		boolean hide_ads = Preferences.getInstance(this).getBoolean("hideAds");
		((Button) findViewById(R.id.buttonNoAds)).setEnabled(!hide_ads);
		
		String base64EncodedPublicKey = "\u00a3&&{&u.N{2@x6@>oTt0{.<EF..1v.<H.\u00a3&&{v2Kv.<E.rPeCe.05$-NJcO30c/7sj/O}>,ev(@mNwq&hw}6mPERG7db06X;,Kt>}(&a6hX-4v;{7K,-OveHJPssb&d>)vPP),gtTu/-!Eay6-ag1u(tZXO1E3$JcvK6H)b8384CtEb@ZNKJFjsU\u00a3{0da!ed;+Ws{o>y249C!1@VP\u00a3Wsh9(6Wm!gGh9oU1(qG!xCW4!9<2RvVKJ5Vyq+Uv}a;xhZahc,\u00a3JrEK,4(E{Pa>w&JjVx.(PC&V{j0&UyJaW.Ouy+o7x;xcFeJw!C>FTHFw,sg)y,CgV5r5bE{yyt\u00a3XFhvF)o@x{;rOmgJE3Kw8t80EZRZFU.3zWT1d-T!r;c-qqUarNt&;.<.{";
		// The literal goes through transformString, and the result is the key handed to IabHelper.
		base64EncodedPublicKey = transformString(base64EncodedPublicKey);
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				if (!result.isSuccess())
				{
					// Oh noes, there was a problem.
					Log.d("tracelog", "In-app Billing setup failed: " + result);
				}
				else
				{
					// IAB is fully set up.
					Log.d("tracelog", "In-app Billing is set up OK");
				}
			}
		});
		((Button) findViewById(R.id.buttonNoAds)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Request code 10001 is the one onActivityResult hands back to
				// mHelper.handleActivityResult.
				mHelper.launchPurchaseFlow(ExtraActivity.this, NOADS_SKU, 10001,
						mPurchaseFinishedListener, "mypurchasetoken");
			}
		});
		
		((Button) findViewById(R.id.buttonBackup)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				
				ArrayList<PositionItem> content = FindStaticActivity.getSavedContent(ExtraActivity.this);
				// An empty saved list never starts a purchase: the user only sees nothingToSave.
				if (content.size() > 0)
				{
					boolean pending = Preferences.getInstance(ExtraActivity.this)
							.getBoolean("savePending");
					// savePending is true after a failed upload, so the retry skips billing and
					// uploads straight away. The screen shows this as the free option.
					if (pending == false)
						mHelper.launchPurchaseFlow(ExtraActivity.this, BACKUP_SKU, 10001,
								mPurchaseFinishedListener, "mypurchasetoken");
					else
						SaveData();
				}
				else
				{
					Toast toast = Toast.makeText(ExtraActivity.this,
							getResources().getString(R.string.nothingToSave), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
		
		((Button) findViewById(R.id.buttonRestore)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				RestoreData();
			}
		});
		// for test
		Log.d("tracelog", "expiration = " + getExpirationTimeStamp());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// When the helper does not recognise the request as its own, the result goes to the
		// default Activity handling.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void consumeItem()
	{
		mHelper.queryInventoryAsync(mReceivedInventoryListener);
	}
	
	/**
	 * Serializes the current saved positions with Java serialization, Base64-encodes the bytes and
	 * posts them. The reply goes to BackupUploadCompleted.
	 */
	void SaveData()
	{
		
		ArrayList<PositionItem> content = FindStaticActivity.getSavedContent(this);
		
		try
		{
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ObjectOutputStream so = new ObjectOutputStream(bo);
			so.writeObject(content);
			so.flush();
			
			String value = new String(Base64.encode(bo.toByteArray(), Base64.DEFAULT));
			DownloadWebpageWithPost dwp = new DownloadWebpageWithPost();
			dwp.title = getResources().getString(R.string.stringSaveData);
			// The encoded value is passed as the value parameter. RestoreDownloadCompleted later
			// expects the same encoding back in the reply field value.
			dwp.setPostParameters("value:=" + value);
			dwp.readWebpage("http://www.gpsfind-service.example/cgi-bin/gpsfind/save_data.php", this,
					new BackupUploadCompleted());
		}
		catch (Exception e)
		{
			Toast toast = Toast.makeText(ExtraActivity.this,
					getResources().getString(R.string.backupFailed), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// Setting savePending marks the paid upload as still owed, so the next Backup press
			// retries without charging. onResume then shows the free-option text.
			Preferences.getInstance(ExtraActivity.this).setBoolean("savePending", true);
			e.printStackTrace();
			onResume();
		}
	}
	
	/**
	 * Posts the key typed by the user. The serialized list comes back in RestoreDownloadCompleted,
	 * and an empty key shows stringNoKey without any request.
	 */
	void RestoreData()
	{
		String key = ((EditText) findViewById(R.id.editKey)).getText().toString();
		if (key.equals("") == false)
		{
			try
			{
				DownloadWebpageWithPost dwp = new DownloadWebpageWithPost();
				dwp.title = getResources().getString(R.string.stringRestoreData);
				dwp.setPostParameters("key:=" + key);
				dwp.readWebpage("http://www.gpsfind-service.example/cgi-bin/gpsfind/get_saved_data.php", this,
						new RestoreDownloadCompleted());
			}
			catch (Exception e)
			{
				Toast toast = Toast.makeText(ExtraActivity.this,
						getResources().getString(R.string.restoreFailed), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Preferences.getInstance(ExtraActivity.this).setBoolean("savePending", true);
				e.printStackTrace();
				onResume();
			}
		}
		else
		{
			
			Toast toast = Toast.makeText(ExtraActivity.this,
					getResources().getString(R.string.stringNoKey), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	/**
	 * Handles the server reply to an upload. It expects JSON with boolean esito and, on success,
	 * the string key.
	 */
	public class BackupUploadCompleted implements
			DownloadWebpageWithPost.onDownloadWithPostCompleted
	{
		@Override
		public void doAction(String result)
		{
			
			try
			{
				JSONObject jo = new JSONObject(result);
				boolean success = jo.getBoolean("esito");
				if (success)
				{
					String key = jo.getString("key");
					// set key in lastKeys
					String lastkeys = Preferences.getInstance(ExtraActivity.this).getString(
							"lastKeys");
					String list = "";
					// The placeholder holds five dash tokens separated by spaces, so the list
					// always has exactly five slots.
					if (lastkeys.length() == 0)
						lastkeys = "-------- -------- -------- -------- --------";
					// Prepends the new key and drops the last token, which keeps five entries.
					// Example: from the placeholder with key K the result is "K -------- --------
					// -------- --------", and the next key J gives "J K -------- --------
					// --------".
					list = key + " " + lastkeys.substring(0, lastkeys.lastIndexOf(" "));
					Preferences.getInstance(ExtraActivity.this).setString("lastKeys", list);
					
					// set timestamp in lastDates
					String lastdates = Preferences.getInstance(ExtraActivity.this).getString(
							"lastDates");
					if (lastdates.length() == 0)
						lastdates = "-------- -------- -------- -------- --------";
					// The same rotation runs on the dates, so position i in lastDates always
					// belongs to position i in lastKeys. Each stored date is one year from now.
					lastdates = getExpirationTimeStamp() + " "
							+ lastdates.substring(0, lastdates.lastIndexOf(" "));
					Preferences.getInstance(ExtraActivity.this).setString("lastDates", lastdates);
					
					// set savePending to false
					Preferences.getInstance(ExtraActivity.this).setBoolean("savePending", false);
					
					onResume();
					
				}
				else
				{
					Toast toast = Toast.makeText(ExtraActivity.this,
							getResources().getString(R.string.backupFailed), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					// A reply with esito false or unparsable JSON leaves the backup owed, exactly
					// like a local failure in SaveData.
					Preferences.getInstance(ExtraActivity.this).setBoolean("savePending", true);
					onResume();
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				Toast toast = Toast.makeText(ExtraActivity.this,
						getResources().getString(R.string.backupFailed), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Preferences.getInstance(ExtraActivity.this).setBoolean("savePending", true);
				onResume();
			}
		}
	}
	
	/**
	 * Handles the restore reply: JSON with boolean esito and, on success, the Base64 string value
	 * produced by SaveData.
	 */
	public class RestoreDownloadCompleted implements
			DownloadWebpageWithPost.onDownloadWithPostCompleted
	{
		@Override
		public void doAction(String result)
		{
			
			try
			{
				JSONObject jo = new JSONObject(result);
				boolean success = jo.getBoolean("esito");
				if (success)
				{
					String value = jo.getString("value");
					// Decoding reverses SaveData's Base64 step, and the filtered stream below
					// reverses its serialization.
					byte[] b = Base64.decode(value.getBytes(), Base64.DEFAULT);
					ByteArrayInputStream bi = new ByteArrayInputStream(b);
					ObjectInputStream si = new ObjectInputStream(bi)
					{
						// The reply comes from the network: only the saved list's own classes are read.
						@Override
						protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
						{
							// A class outside these two names raises InvalidClassException. The
							// outer Exception catch turns it into the restoreFailed toast, and the
							// stored list is left as it was.
							if (!desc.getName().equals(ArrayList.class.getName()) && !desc.getName().equals(PositionItem.class.getName()))
								throw new InvalidClassException(desc.getName(), "not a saved position");
							return super.resolveClass(desc);
						}
					};
					@SuppressWarnings("unchecked")
					ArrayList<PositionItem> decoded = (ArrayList<PositionItem>) si.readObject();
					// The downloaded list replaces what FindStaticActivity has saved.
					FindStaticActivity.SaveContent(ExtraActivity.this, decoded);
					Toast toast = Toast.makeText(ExtraActivity.this,
							getResources().getString(R.string.restoreSuccess), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					onResume();
				}
				else
				{
					Toast toast = Toast.makeText(ExtraActivity.this,
							getResources().getString(R.string.restoreFailedUnknownKey),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				Toast toast = Toast.makeText(ExtraActivity.this,
						getResources().getString(R.string.restoreFailed), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Toast toast = Toast.makeText(ExtraActivity.this,
						getResources().getString(R.string.restoreFailed), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}
	
	@Override
	public void onDestroy()
	{
		
		super.onDestroy();
		// The null check covers onDestroy running before or after the helper has been released.
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}
	
	/**
	 * Returns the date one year after the current moment as dd/MM/yyyy, which is the validity
	 * shown for a backup taken now.
	 */
	public String getExpirationTimeStamp()
	{
		String r = "";
		String dateString;
		SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy");
		// get a calendar instance, which defaults to "now"
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, 1);
		Date next_year = calendar.getTime();
		dateString = sdfDate.format(next_year);
		r = dateString;
		return (r);
	}
	
	/**
	 * Returns true when the dd/MM/yyyy date lies before the current moment. A string that does not
	 * parse also counts as expired.
	 */
	boolean didExpired(String string_date)
	{
		boolean r = true;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		Date d;
		try
		{
			d = sdf.parse(string_date);
			Date now = new Date();
			// The parsed date is midnight at the start of that day, so a date equal to today
			// already compares before now and is reported as expired.
			if (d.compareTo(now) >= 0)
				r = false;
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return (r);
	}
	
	/**
	 * Maps each character through a fixed table and leaves characters without a case unchanged.
	 * Every mapping is a two-way swap, such as a with P and b with 4, so applying the method twice
	 * returns the input: "ab" becomes "P4" and then "ab" again.
	 */
	String transformString(String str)
	{
		String r = "";
		
		for (int i = 0; i < str.length(); i++)
		{
			char ch = str.charAt(i);
			switch (ch)
			{
			
				case 'a':
					ch = 'P';
					break;
				case 'P':
					ch = 'a';
					break;
				case 'b':
					ch = '4';
					break;
				case '4':
					ch = 'b';
					break;
				case 'c':
					ch = 'U';
					break;
				case 'U':
					ch = 'c';
					break;
				case 'd':
					break;
				case 'D':
					ch = ';';
					break;
				case ';':
					ch = 'D';
					break;
				case 'e':
					break;
				case 'E':
					break;
				case 'f':
					ch = ',';
					break;
				case ',':
					ch = 'f';
					break;
				case 'g':
					ch = '2';
					break;
				case '2':
					ch = 'g';
					break;
				case 'h':
					ch = '6';
					break;
				case '6':
					ch = 'h';
					break;
				case 'i':
					ch = '>';
					break;
				case '>':
					ch = 'i';
					break;
				case 'j':
					ch = 'u';
					break;
				case 'u':
					ch = 'j';
					break;
				case 'k':
					ch = '@';
					break;
				case '@':
					ch = 'k';
					break;
				case 'l':
					ch = '-';
					break;
				case '-':
					ch = 'l';
					break;
				case 'n':
					ch = '(';
					break;
				case '(':
					ch = 'n';
					break;
				case 'o':
					ch = 'G';
					break;
				case 'G':
					ch = 'o';
					break;
				case 'p':
					ch = '}';
					break;
				case '}':
					ch = 'p';
					break;
				case 'q':
					ch = 'x';
					break;
				case 'x':
					ch = 'q';
					break;
				case 't':
					ch = 'w';
					break;
				case 'w':
					ch = 't';
					break;
				case 'v':
					ch = 'C';
					break;
				case 'C':
					ch = 'v';
					break;
				case '{':
					ch = 'B';
					break;
				case 'B':
					ch = '{';
					break;
				case '.':
					ch = 'A';
					break;
				case 'A':
					ch = '.';
					break;
				case '0':
					break;
				case 'O':
					ch = '1';
					break;
				case '1':
					ch = 'O';
					break;
				case '9':
					ch = 'T';
					break;
				case 'T':
					ch = '9';
					break;
				case '8':
					ch = 'H';
					break;
				case 'H':
					ch = '8';
					break;
				case '5':
					ch = '7';
					break;
				case '7':
					ch = '5';
					break;
				case '\u00a3':
					ch = 'M';
					break;
				case 'M':
					ch = '\u00a3';
					break;
				case '$':
					ch = 'L';
					break;
				case 'L':
					ch = '$';
					break;
				case '!':
					ch = 'S';
					break;
				case 'S':
					ch = '!';
					break;
				case '&':
					ch = 'I';
					break;
				case 'I':
					ch = '&';
					break;
				case '3':
					ch = 'X';
					break;
				case 'X':
					ch = '3';
					break;
				case '<':
					ch = 'Q';
					break;
				case 'Q':
					ch = '<';
					break;
				case ')':
					ch = 'Y';
					break;
				case 'Y':
					ch = ')';
					break;
			
			}
			r += ch;
		}
		return (r);
	}
	
	/**
	 * Redraws the backup price label and the key list from preferences. The activity's own
	 * handlers also call it directly after each save or restore outcome.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		boolean savePending = Preferences.getInstance(ExtraActivity.this).getBoolean("savePending");
		if (savePending == true)
		{
			((TextView) findViewById(R.id.textCostoBackup)).setText(Html
					.fromHtml("<font color=#50ff50>" + getResources().getString(R.string.freeOption)
							+ "</font>"));
		}
		else
			((TextView) findViewById(R.id.textCostoBackup)).setText(getResources().getString(
					R.string.paidOption));
		
		String lastkeyString = Preferences.getInstance(ExtraActivity.this).getString("lastKeys");
		String lastdatesString = Preferences.getInstance(ExtraActivity.this).getString("lastDates");
		// Empty preferences are replaced by the same five-slot placeholder that
		// BackupUploadCompleted writes, so a first visit shows five dash rows.
		if (lastkeyString.length() == 0)
			lastkeyString = "-------- -------- -------- -------- --------";
		if (lastdatesString.length() == 0)
			lastdatesString = "-------- -------- -------- -------- --------";
		String[] lastkeys = lastkeyString.split(" ");
		String[] lastdates = lastdatesString.split(" ");
		String text = "<tt>";
		// Only as many rows are drawn as the shorter of the two lists has, so a mismatch in length
		// cannot index past either array.
		int minsize = Math.min(lastkeys.length, lastdates.length);
		String valid_till = getResources().getString(R.string.validTill);
		String expired = getResources().getString(R.string.expired);
		for (int i = 0; i < minsize; i++)
		{
			String scadenza = lastdates[i];
			// Placeholder slots contain dashes and are shown as they are. Real dates are checked
			// with didExpired and shown either as expired in red or with the validTill prefix.
			if (lastdates[i].contains("--") == false)
			{
				boolean exp = didExpired(lastdates[i]);
				if (exp == true)
					scadenza = "<font color=#ff5050>" + expired + "</font>";
				else
					scadenza = valid_till + " " + lastdates[i];
			}
			String s = "<big><b>" + lastkeys[i] + "</b></big><small>&nbsp;" + scadenza + "</small><br>";
			text += s;
		}
		text += "</tt>";
		((TextView) findViewById(R.id.textLastKeys)).setText(Html.fromHtml(text));
	}
	
}
