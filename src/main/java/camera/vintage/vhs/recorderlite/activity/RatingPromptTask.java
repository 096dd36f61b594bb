/*
 * Shows the main activity's rating dialog on the UI thread. If no dialog exists, it does nothing.
 */
package camera.vintage.vhs.recorderlite.activity;

class RatingPromptTask implements Runnable {
	
	final StartupTask task;
	
	RatingPromptTask(StartupTask parent){
		task=parent;
	}

	public void run() {
		if (task.activity.ratingDialog!=null)task.activity.ratingDialog.show();
	}
}
