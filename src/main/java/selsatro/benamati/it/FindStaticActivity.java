package selsatro.benamati.it;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import nornelio.benamati.it.Preferences;

//-------------------------------------------------------------------------------------------------------------------------------------
// Classe che si occupa di gestire le operazioni richieste all'utente nella tab relativa alla ricerca di posizioni statiche
//-------------------------------------------------------------------------------------------------------------------------------------
public class FindStaticActivity extends Activity {
	public static final String SAVED_ITEMS = "saved_items";
	PositionsListAdapter adapter;
	ListView listPositions;
	ArrayList<PositionItem> positionList;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the inflated views
		// already use it.
		Preferences.getInstance(this).setCurrentTheme(this);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.find_static);
        
        // Trova la vista per la ListView
        listPositions = (ListView) findViewById(R.id.listPositions);
        
        // Compone la lista di posizioni da mostrare
        positionList = new ArrayList<PositionItem>();
        // Saved items come first, then SMS items. The indices returned in onActivityResult point
        // into this combined order.
        positionList.addAll(getSavedContent(this));
        // getSmsContent currently always returns an empty list, so only saved items appear.
        positionList.addAll(getSmsContent());
        
        // Costruisce l'Adapter
        adapter = new PositionsListAdapter(this, positionList);

        // Collega la ListView all'adapter
        listPositions.setAdapter(adapter);

        // Configura la reazione al click sull'elemento
        listPositions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

        	  	LinearLayout main  = (LinearLayout) view.findViewById(R.id.linearMain);
        	  	LinearLayout dropdown = (LinearLayout) view.findViewById(R.id.linearDropdown);
        	  	TextView extra =  (TextView) view.findViewById(R.id.textExtra);
        	  	// Each tap toggles the row's dropdown and highlights the row only while the
        	  	// dropdown is open.
        	  	if (dropdown.getVisibility() == View.VISIBLE) {
        	  		dropdown.setVisibility(View.GONE);
        	  		main.setBackgroundColor(Color.TRANSPARENT);
        	  	}
        	  	else {
        	  		dropdown.setVisibility(View.VISIBLE);
        	  		main.setBackgroundColor(getResources().getColor(R.color.colorSelectedItem));
        	  	}
        	  	// The extra text is shown only while the dropdown is open and the text is
        	  	// non-empty.
        	  	if (dropdown.getVisibility() == View.VISIBLE) {
        	  		if (!("" + extra.getText()).equals("")) {
        	  			extra.setVisibility(View.VISIBLE);
        	  		}
        	  		else{
        	  			extra.setVisibility(View.GONE);
        	  		}
        	  	}
        	  	else {
        	  		extra.setVisibility(View.GONE);
        	  	}
        	  	
        	  	// Se è l'ultimo elemento, lo sposta un po' in su
        	  	if (listPositions.getLastVisiblePosition() == id) {
        	  		// This scrolls only for the last visible row whose top lies below 80% of the
        	  		// list height. For example, in a 1000 px list a row at top 850 scrolls and a
        	  		// row at 750 does not.
        	  		if (view.getTop() > 0.8 * listPositions.getHeight()) {
        	  			listPositions.smoothScrollToPosition((int)id);
        	  		}
        	  	}
          }
        });
        listPositions.setVerticalFadingEdgeEnabled(true);
    }
    
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// The switch is on resultCode, not requestCode: DELETED_ITEM deletes an item, CHANGED_ITEM
    	// edits or adds one. Any other code leaves the list untouched.
    	switch (resultCode) {
    		case ModificaActivity.DELETED_ITEM:   		{
    			// Cancellazione di un elemento della lista
				int indice = data.getIntExtra("indice", -1);
				// An index that is missing (default -1) or out of range is ignored.
				if ((indice >= 0) && (indice < positionList.size())) {
					adapter.remove(positionList.get(indice));
					SaveContent(this, positionList);
					adapter.notifyDataSetChanged();
				}
				break;
        	}
	        case ModificaActivity.CHANGED_ITEM: {
		    			// Modifica di un elemento della lista
	    			int indice = data.getIntExtra("indice", -1);
	    			// An index of -1 means a new item. A blank placeholder is appended and then
	    			// filled in as the last element.
	    			if (indice == -1) {
	    				// Nuova voce della lista. Se non esiste l'elemento, lo aggiunge
	    				positionList.add(new PositionItem("", "", 0, 0, 0, 0, false));
	    				indice = positionList.size() - 1;
	    			}
	    			if ((indice >= 0) && (indice < positionList.size())) {
	    				// Modifica dell'elemento
	    				positionList.get(indice).Titolo = data.getStringExtra("Titolo");
		    			positionList.get(indice).Extra = data.getStringExtra("Extra");
		    			positionList.get(indice).Latitudine = data.getDoubleExtra("Latitudine", 0);
		    			positionList.get(indice).Longitudine = data.getDoubleExtra("Longitudine", 0);
		    			// Marking the item as saved is what makes SaveContent write it. This also
		    			// applies to an edited SMS item.
		    			positionList.get(indice).isSaved = true;
		    			SaveContent(this, positionList);
		    			adapter.notifyDataSetChanged();
	    			}
		    		break;
	        	}
    	} 
    }

    /*******************************************************************
     * Salva su file gli elementi della lista marcati come salvati 
     *******************************************************************/
    public static void SaveContent(Activity activity, ArrayList<PositionItem> position_list) {
    	
    	// Operazioni come se fosse una lista unica
    	ArrayList<PositionItem> list = new ArrayList<PositionItem>();
		// Only items with isSaved set are written; unsaved items are lost when the activity ends.
		for (int i =0 ; i < position_list.size(); i++)
			if (position_list.get(i).isSaved) 
				list.add(position_list.get(i));
		
		try {			
 	        // The file is rewritten with the whole filtered list each time. On an I/O error the
 	        // exception is only printed and the method returns normally.
 	        FileOutputStream fos = activity.openFileOutput(SAVED_ITEMS, Context.MODE_PRIVATE);
 	        try {
 	        	ObjectOutputStream os = new ObjectOutputStream(fos);
 	        	os.writeObject(list); 
 	        	os.close();
 	        } finally {
 	        	fos.close();
 	        }
 		} catch (FileNotFoundException e) {
 			e.printStackTrace();
 		} catch (IOException e) {
 			e.printStackTrace();
 		}
    }
    
    /*******************************************************************
     * Aggiunge in fondo alla lista salvata la posizione restituita da ModificaActivity
     *******************************************************************/
    public static void addSavedContent(Activity activity, Intent data) {
		// The whole saved list is read, the new item is appended marked as saved, and the list
		// is written back. Missing extras fall back to the unknown markers.
		ArrayList<PositionItem> position_list = getSavedContent(activity);
		position_list.add(new PositionItem(data.getStringExtra("Titolo"), data.getStringExtra("Extra"), data.getDoubleExtra("Latitudine", 0.0), data.getDoubleExtra("Longitudine", 0.0), data.getDoubleExtra("Altitudine", Double.MAX_VALUE), data.getDoubleExtra("Accuratezza", -1.0), true));
		SaveContent(activity, position_list);
    }

    public static ArrayList<PositionItem> getSavedContent(Activity activity) {
    
	    ArrayList<PositionItem> list = new ArrayList<PositionItem>();
	    try {
			// If the file is missing or unreadable, the empty list created above is returned.
			FileInputStream fis = activity.openFileInput(SAVED_ITEMS);
			try {
				ObjectInputStream is = new ObjectInputStream(fis);
				list = (ArrayList<PositionItem>) is.readObject();
				is.close();
			} finally {
				fis.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} 
    	return list;
    }

    /*******************************************************************
     * Lista di posizioni "non salvate" ricavate dagli SMS in arrivo.
     * Per ora restituisce sempre una lista vuota.
     *******************************************************************/
    ArrayList<PositionItem> getSmsContent() {
    	ArrayList<PositionItem> lista = new ArrayList<PositionItem>();
    	
		return lista;
    }
    
    /*******************************************************************
     * Nasconde la lista se non contiene posizioni
     *******************************************************************/
    protected void onResume() {
	    super.onResume();
	    // onActivityResult runs before onResume, so visibility already reflects any deletion or
	    // addition.
	    if (positionList.size() == 0)
	      	listPositions.setVisibility(View.GONE);
	    else
	    	listPositions.setVisibility(View.VISIBLE);
    }
}
