/*
 * Base activity that runs periodicFunction and finalizeFunction through an EseguiAsincrono helper,
 * started with intervalTime in onResume and stopped in onPause, so subclasses fill in the two
 * empty hooks.
 */
package nornelio.benamati.it;

import android.app.Activity;

public class ActivityTemporizzata extends Activity {

	private EseguiAsincrono eseguiAsincrono=new EseguiAsincrono();;
	/**
	 * Read on each onResume, so a change applies from the next resume.
	 */
	public int intervalTime=1000;
	
	protected void onResume(){
		super.onResume();
		eseguiAsincrono.start(intervalTime,new PeriodicInterface() , new FinalizeInterface());
	}
	protected void onPause(){
		super.onPause();
		eseguiAsincrono.stop();
	}
	
	
	public void periodicFunction() { }
	
	
	public void finalizeFunction(){ }
	
	
	public class PeriodicInterface implements EseguiAsincrono.Action{

		@Override
		public void doAction() {
						
			periodicFunction();						
		}		
	}
	
	public class FinalizeInterface implements EseguiAsincrono.Action{

		@Override
		public void doAction() {						
			finalizeFunction();						
		}		
	}

}
