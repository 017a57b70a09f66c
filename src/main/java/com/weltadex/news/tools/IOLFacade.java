package com.weltadex.news.tools;

import android.content.Context;

import com.weltadex.news.model.APIConstants.IOLViewType;

import de.infonline.lib.IOLSession;

/**
 * Reports views to the IVW audience measurement while the user has it on.
 */
public class IOLFacade {
	
	public static void logIOLEvent(Context context, IOLViewType viewType) {
		if (AppSettings.getIntance(context).isIvwActive()) {
			// The enum constant's name is what gets sent, for example "Reader".
			IOLSession.logEvent(viewType.name());
		}
	}
}
