/*
 * Builds the list rows for PositionItem entries, filling each row's title, status icon,
 * coordinates, altitude, accuracy and notes, with the dropdown and notes hidden at first. Each
 * row's edit button opens ModificaActivity for its index through the host activity. Its go button
 * writes the item into the shared ActualPositionData instance before starting DirectionActivity.
 */
package selsatro.benamati.it;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorveBex.benamati.it.ActualPositionData;

import java.util.ArrayList;

import nornelio.benamati.it.UtilityFunctions;

public class PositionsListAdapter extends ArrayAdapter<PositionItem> {
  private final Activity activity;
  /**
   * Same list handed to the ArrayAdapter; rows read their item from it by position.
   */
  ArrayList<PositionItem> values;

  
  public PositionsListAdapter(Activity act, ArrayList<PositionItem> val) {
    super(act, R.layout.row_layout, val);
    activity = act;
    values = val;
  }
  
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Each call inflates a new row rather than reusing convertView, so the listeners set below
    // belong to this row's position only.
    View rowView = inflater.inflate(R.layout.row_layout, parent, false);
    TextView textView = (TextView) rowView.findViewById(R.id.textTitolo);
    textView.setText(values.get(position).Titolo);
   
    ((LinearLayout) rowView.findViewById(R.id.linearDropdown)).setVisibility(View.GONE);
    ((ImageView)rowView.findViewById(R.id.imageStatus)).setEnabled(values.get(position).isSaved);

    ((TextView)rowView.findViewById(R.id.textLatitudineCaption)).setText(activity.getString(R.string.latitudeString));
    ((TextView)rowView.findViewById(R.id.textLongitudineCaption)).setText(activity.getString(R.string.longitudeString));
    ((TextView)rowView.findViewById(R.id.textAltitudineCaption)).setText(activity.getString(R.string.altitudineString));
    ((TextView)rowView.findViewById(R.id.textAccuracyCaption)).setText(activity.getString(R.string.accuracyString));
    
    ((TextView)rowView.findViewById(R.id.textLatitudine)).setText(""+UtilityFunctions.formatDouble(values.get(position).Latitudine,6));
    ((TextView)rowView.findViewById(R.id.textLongitudine)).setText(""+UtilityFunctions.formatDouble(values.get(position).Longitudine,6));
    // Double.MAX_VALUE is the unknown-altitude value used by ModificaActivity, so it shows as "?";
    // accuracy likewise shows "?" when zero or negative, which covers the -1 default.
    if(values.get(position).Altitudine != Double.MAX_VALUE)
    	((TextView)rowView.findViewById(R.id.textAltitudine)).setText(""+ActualPositionData.getInstance().getDistanceAsString(values.get(position).Altitudine));
    else
    	((TextView)rowView.findViewById(R.id.textAltitudine)).setText("?");
    if(values.get(position).Accuratezza > 0)
    	((TextView)rowView.findViewById(R.id.textAccuracy)).setText(ActualPositionData.getInstance().getDistanceAsString(values.get(position).Accuratezza));
    else
    	((TextView)rowView.findViewById(R.id.textAccuracy)).setText("?");
    ((TextView)rowView.findViewById(R.id.textExtra)).setText(values.get(position).Extra);
  	((TextView)rowView.findViewById(R.id.textExtra)).setVisibility(View.GONE);
    
    ((Button)rowView.findViewById(R.id.buttonModifica)).setOnClickListener(new View.OnClickListener() {
    	   public void onClick(View v) {
    		    // Unsaved items open with blank title and notes but keep their coordinates;
    		    // altitude and accuracy are not sent, so the form starts from its unknown
    		    // defaults.
    		    Intent in = new Intent(activity, ModificaActivity.class);
    		    in.putExtra("indice", position);
    		    in.putExtra("isSaved", values.get(position).isSaved);
    		    if(values.get(position).isSaved)
    		    {
    		      in.putExtra("Titolo", values.get(position).Titolo);
    		      in.putExtra("Extra", values.get(position).Extra);
    		    }
    		    else
    		    {
        		      in.putExtra("Titolo", "");
        		      in.putExtra("Extra", "");
    		    }
    		    in.putExtra("Latitudine", values.get(position).Latitudine);
    		    in.putExtra("Longitudine", values.get(position).Longitudine);
    		    
     		    // Uses request code 1; the result goes to the host activity's onActivityResult,
     		    // which gets this row's position back as indice.
     		    activity.startActivityForResult(in, 1);
    		}
    });

    ((Button)rowView.findViewById(R.id.buttonVai)).setOnClickListener(new View.OnClickListener() {
    	   public void onClick(View v) {
    		   // The shared instance is filled before DirectionActivity starts; altitude is not
    		   // copied.
    		   ActualPositionData.getInstance().latitudine = values.get(position).Latitudine;
    		   ActualPositionData.getInstance().longitudine = values.get(position).Longitudine;
    		   ActualPositionData.getInstance().accuratezza =  values.get(position).Accuratezza;
    		   ActualPositionData.getInstance().isStatic = true;
    		   Intent intent = new Intent(activity, DirectionActivity.class);
    		   activity.startActivity(intent);
    		    }
    });

  
    return rowView;
  }
}
