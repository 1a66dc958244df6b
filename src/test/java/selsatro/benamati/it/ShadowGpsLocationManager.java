/*
 * Shared state is the listener list and the last simulated status. Tests feed satellites through
 * simulateGnssStatus, which stores them for getGpsStatus and then tells the GpsStatus listeners,
 * after the parent has told its own GNSS callbacks.
 */
package selsatro.benamati.it;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * A phone lets an app that targets SDK 30 or lower use the GpsStatus calls, which Robolectric
 * refuses at SDK 35: listeners are kept, getGpsStatus answers with the satellites of the last
 * simulated GnssStatus, and simulating one tells the listeners GPS_EVENT_SATELLITE_STATUS.
 */
@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {
	/**
	 * Copy-on-write, so a listener that removes itself while it is being notified does not break
	 * the loop.
	 */
	private final List<GpsStatus.Listener> gpsListeners = new CopyOnWriteArrayList<GpsStatus.Listener>();
	/**
	 * Empty until a status is simulated, so getGpsStatus called before then reports no satellites.
	 */
	private GnssStatus lastStatus = new GnssStatus.Builder().build();

	@Implementation
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		gpsListeners.add(listener);
		return true;
	}

	@Implementation
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		gpsListeners.remove(listener);
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		// The status passed in is ignored, and a new one is built from lastStatus on each call.
		return GpsStatus.create(lastStatus, 0);
	}

	@Override
	public void simulateGnssStatus(GnssStatus status) {
		lastStatus = status;
		super.simulateGnssStatus(status);
		for (GpsStatus.Listener listener : gpsListeners)
			listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
	}
}
