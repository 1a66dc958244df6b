/*
 * Holds one listed position: title, notes, coordinates, altitude, accuracy and saved flag;
 * Serializable so it can be put in an Intent or Bundle.
 */
package selsatro.benamati.it;

import java.io.Serializable;

public class PositionItem implements Serializable
{
	String Titolo, Extra;
	double Latitudine, Longitudine, Altitudine, Accuratezza;
	boolean isSaved;
	
	PositionItem(String titolo, String extra, double lat, double lon, double alt, double acc, boolean saved)
	{
		Titolo = titolo;
		Extra = extra;
		Latitudine = lat;
		Longitudine = lon;
		Altitudine = alt;
		Accuratezza = acc;
		isSaved = saved;
	}
}
