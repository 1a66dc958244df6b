/*
 * Shows an editable form for one new or listed position and hands the edits back to the activity
 * that started it. Callers pass the index, saved flag, title, notes and coordinates as extras, and
 * onCreate copies them into the fields. Altitude and accuracy are kept in fields and returned as
 * received unless a paste replaces them. Each resume decodes the clipboard and shows the paste
 * button only for valid position text. The result code tells the caller to do nothing, delete the
 * item at the returned index, or store the returned data.
 */
package selsatro.benamati.it;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import nornelio.benamati.it.Preferences;
import nornelio.benamati.it.UtilityFunctions;

public class ModificaActivity extends Activity
{
	/**
	 * NOTHING_DONE equals RESULT_CANCELED, which the caller also gets, with null data, when the
	 * user leaves with the back key.
	 */
	public final static int NOTHING_DONE = 0;
	public final static int DELETED_ITEM = 1;
	public final static int CHANGED_ITEM = 2;
	
	/**
	 * Index of the item in the caller's list, -1 for a new one; it is returned unchanged with both
	 * delete and save results.
	 */
	int indice = -1;
	boolean isSaved = false;
	/**
	 * Not shown in the form; MAX_VALUE altitude and negative accuracy mean unknown, and both are
	 * returned with a save.
	 */
	double altitudine, accuratezza;
	/**
	 * Set by onResume when the clipboard has text; the paste handler checks it again before using
	 * it.
	 */
	UtilityFunctions.geoInfo pasteInfo = null;

	/**
	 * Opens this form for a new position at lat, lon, with an empty title and notes.
	 */
	static Intent newPosition(Context context, double lat, double lon)
	{
		// No Accuratezza or Altitudine extra is set, so unless the caller adds them the form falls
		// back to -1 and MAX_VALUE.
		Intent in = new Intent(context, ModificaActivity.class);
		in.putExtra("indice", -1);
		in.putExtra("isSaved", false);
		in.putExtra("Titolo", "");
		in.putExtra("Extra", "");
		in.putExtra("Latitudine", lat);
		in.putExtra("Longitudine", lon);
		return in;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
	    // Runs before super.onCreate and setContentView, so whatever it applies is in place when
	    // the layout is inflated.
	    Preferences.getInstance(this).setCurrentTheme(this);
    	super.onCreate(savedInstanceState);
	    setContentView(R.layout.modifica);

	    Intent in = getIntent();
	    
	    indice = in.getIntExtra("indice", -1);
	    isSaved = in.getBooleanExtra("isSaved", false);

	    ((EditText)findViewById(R.id.editTitolo)).setText(in.getStringExtra("Titolo"));
	    ((EditText)findViewById(R.id.editNote)).setText(in.getStringExtra("Extra"));

	    double lat = in.getDoubleExtra("Latitudine", 0.0);
	    double lon = in.getDoubleExtra("Longitudine", 0.0);
	    accuratezza = in.getDoubleExtra("Accuratezza", -1.0);
	    altitudine = in.getDoubleExtra("Altitudine", Double.MAX_VALUE);
	    
	    // 0.0 is also the default for a missing extra, so an exact zero coordinate leaves the
	    // field blank for the user to fill.
	    if(lat != 0.0) ((EditText)findViewById(R.id.editLatitudine)).setText(""+lat);
	    else ((EditText)findViewById(R.id.editLatitudine)).setText("");
	    if(lon != 0.0) ((EditText)findViewById(R.id.editLongitudine)).setText(""+lon);
	    else ((EditText)findViewById(R.id.editLongitudine)).setText("");
	    
	    ((Button)findViewById(R.id.buttonElimina)).setEnabled(isSaved);

	    
	    ((Button)findViewById(R.id.buttonIncolla)).setOnClickListener(new View.OnClickListener() 
	    {
	    	public void onClick(View v)
	    	{
	    		// Rechecked because visibility was decided at the last resume; a paste also
	    		// replaces the hidden altitude and accuracy.
	    		if(pasteInfo != null && pasteInfo.isValid)
	    		{
	    		    ((EditText)findViewById(R.id.editLatitudine)).setText(""+pasteInfo.lat);
	    		    ((EditText)findViewById(R.id.editLongitudine)).setText(""+pasteInfo.lon);
	    		    altitudine = pasteInfo.alt;
	    		    accuratezza = pasteInfo.acc;
	    		}
	    	}
	    });
	    
	    ((Button)findViewById(R.id.buttonAnnulla)).setOnClickListener(new View.OnClickListener() 
	    {
	    	public void onClick(View v)
	    	{
	    		setResult(NOTHING_DONE, null);
	    		finish();
	    	}
	    });

	    ((Button)findViewById(R.id.buttonElimina)).setOnClickListener(new View.OnClickListener() 
	    {
	    	public void onClick(View v)
	    	{
	    		// Only the index is returned; the button is enabled only when the isSaved extra
	    		// was true.
	    		Intent in = new Intent();
	    		in.putExtra("indice", indice);
	    		setResult(DELETED_ITEM, in);
	    		finish();
	    	}
	    });

	    ((Button)findViewById(R.id.buttonSalva)).setOnClickListener(new View.OnClickListener() 
	    {
	    	public void onClick(View v)
	    	{
	    	// Title, latitude and longitude must be non-empty, and the coordinates numbers. The first
	    	// field that fails shows its own toast and no result is set.
	    	if(((EditText)findViewById(R.id.editTitolo)).getText().toString().compareTo("") == 0)
	    	{
		    	   Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.errorNoTitle), Toast.LENGTH_SHORT);
		    	   toast.show();
	    		return;
	    	}
	    	else if(((EditText)findViewById(R.id.editLatitudine)).getText().toString().compareTo("") == 0)
	    	{
		    	   Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.errorNoLatitude), Toast.LENGTH_SHORT);
		    	   toast.show();
	    		return;
	    	}
	    	else if(((EditText)findViewById(R.id.editLongitudine)).getText().toString().compareTo("") == 0)
	    	{
		    	   Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.errorNoLongitude), Toast.LENGTH_SHORT);
		    	   toast.show();
	    		return;
	    	}

	    	Intent in = new Intent();
	    	in.putExtra("indice", indice);
	    	in.putExtra("Titolo", ((EditText)findViewById(R.id.editTitolo)).getText().toString());
	    	in.putExtra("Extra", ((EditText)findViewById(R.id.editNote)).getText().toString());
	    	// A field that is not a number, such as a lone sign or point, is asked for again like an
	    	// empty one.
	    	int error = R.string.errorNoLatitude;
	    	try
	    	{
	    		in.putExtra("Latitudine", Double.valueOf(((EditText)findViewById(R.id.editLatitudine)).getText().toString()));
	    		// Switched only after latitude parses, so the toast names the failing field:
	    		// latitude "12" with longitude "abc" shows errorNoLongitude.
	    		error = R.string.errorNoLongitude;
	    		in.putExtra("Longitudine", Double.valueOf(((EditText)findViewById(R.id.editLongitudine)).getText().toString()));
	    	}
	    	catch (NumberFormatException e)
	    	{
	    		Toast.makeText(getApplicationContext(), getString(error), Toast.LENGTH_SHORT).show();
	    		return;
	    	}
	    	in.putExtra("Altitudine", altitudine);
	    	in.putExtra("Accuratezza", accuratezza);
	    	setResult(CHANGED_ITEM, in);
	    	finish();
	    	}
    	});
	}
	
	@Override
	protected void onResume()
	{
	    	super.onResume();

	    	// Read on every resume, so text copied in another app while this form was in the
	    	// background is offered on return.
	    	android.text.ClipboardManager clipboard = (android.text.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
  
	    	CharSequence paste_data = clipboard.getText();

	    	if(paste_data != null)
	    	{
	    	    pasteInfo = UtilityFunctions.geoTextBufferDecode(paste_data.toString());
	    	    if(pasteInfo != null && pasteInfo.isValid)   ((Button)findViewById(R.id.buttonIncolla)).setVisibility(View.VISIBLE);
	    	    else ((Button)findViewById(R.id.buttonIncolla)).setVisibility(View.GONE);
	    	}
	    	else
	    	{
  	    	    ((Button)findViewById(R.id.buttonIncolla)).setVisibility(View.GONE);
	    	}
  
	}
}
