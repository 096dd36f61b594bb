/*
 * Builds the gallery adapter with the item width taken from the layout's measured width, attaches
 * it to the media list, and then shows the photos. It has to run after the layout has been
 * measured, because getWidth returns 0 before that.
 */
package camera.vintage.vhs.recorderlite.activity;

import android.widget.FrameLayout;

import camera.vintage.vhs.recorderlite.gallery.GalleryAdapter;

class GalleryAdapterTask implements Runnable {
	
	final GalleryActivity activity;
	final FrameLayout layout;
	
	GalleryAdapterTask(GalleryActivity master, FrameLayout l){
		activity=master;
		layout=l;
	}

	public void run() {
		activity.adapter = new GalleryAdapter(activity, activity.mediaItems, layout.getWidth());
		activity.adapter.setListener(activity);
		activity.mediaList.setAdapter(activity.adapter);
		activity.showPhotos();
	}
}
