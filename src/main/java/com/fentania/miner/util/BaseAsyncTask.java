/*
 * Base for background tasks whose finish call hands the result to onPostExecute on the libGDX
 * render thread through Gdx.app.postRunnable.
 */
package com.fentania.miner.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.async.AsyncTask;

public abstract class BaseAsyncTask<T> implements AsyncTask<T> {
	
	protected void finish(final T result, final boolean success) {
		Gdx.app.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				onPostExecute(result, success);
			}
		});
	}
	
	public abstract void onPostExecute(T result, boolean success);
}
