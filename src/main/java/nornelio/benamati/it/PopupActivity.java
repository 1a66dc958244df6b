/*
 * Shows a message as HTML with clickable links on a coloured panel, closed by a button. show packs
 * the text, the size in sp and a drawable resource id into the intent extras, and onCreate reads
 * them back with its own defaults.
 */
package nornelio.benamati.it;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PopupActivity extends Activity {
    
	public enum bgColor { rosso, blu };
	
    public static void show(Context context, String messaggio, int size, bgColor color){
    	Intent intent = new Intent(context, PopupActivity.class);
    	intent.putExtra("messaggio", messaggio);
    	intent.putExtra("size", size);
    	// The extra carries the drawable id itself, so onCreate passes it straight to
    	// setBackgroundResource without mapping the enum again.
    	intent.putExtra("color", getColorId(color));
    	context.startActivity(intent);
    }
    /**
     * Defaults to a size of 20 sp on the blue background.
     */
    public static void show(Context context, String messaggio) {
    	show(context, messaggio, 20, bgColor.blu);
    }
    
    static int getColorId(bgColor color) {
    	int id;
    	switch (color) {
    	case rosso: id = R.drawable.popup_style_rosso; break;
    	case blu: id = R.drawable.popup_style_blu; break;
    	// Cannot be reached with the two enum values; it only keeps id definitely assigned.
    	default: id = R.drawable.popup_style_rosso;
    	}
    	return id;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.popup);
        
        TextView textLink = (TextView) findViewById(R.id.textMessaggio);
        LinearLayout background = (LinearLayout) findViewById(R.id.linearBackground);
        textLink.setMovementMethod(LinkMovementMethod.getInstance()); // così riconosce i link
        String messaggio = getIntent().getStringExtra("messaggio");
        // A launch without the message extra shows a placeholder instead of passing null on.
        if (messaggio==null) messaggio = "< void >";
        textLink.setText(Html.fromHtml(messaggio));
        // Missing extras fall back to 20 sp and the blue drawable, which match the two-argument
        // show.
        textLink.setTextSize(TypedValue.COMPLEX_UNIT_SP, getIntent().getIntExtra("size",20));
        background.setBackgroundResource(getIntent().getIntExtra("color", getColorId(bgColor.blu)));
        
        Button buttonChiudi = (Button) findViewById(R.id.buttonChiudi);
        
        buttonChiudi.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
    }
}
