/*
 * Fills every instance of this widget with a quote and its author from QuoteProvider, and makes
 * tapping the quote open MainActivity with that quote and song as extras.
 */
package com.quasafen.sabinaquotes.service;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.history.QuoteProvider;

import com.quasafen.sabinaquotes.R;
import com.quasafen.sabinaquotes.activity.MainActivity;

public class SabinaQuotesWidgetProvider extends AppWidgetProvider {

	@Override public void onUpdate (Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		ComponentName thisWidget = new ComponentName(context, SabinaQuotesWidgetProvider.class);
		// The ids of all instances are looked up rather than only the ones passed in, so each
		// update refreshes every widget.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		for(int i: allWidgetIds) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

			QuoteProvider quoteProvider = new QuoteProvider();
			// New providers are built until one's quote has at most 70 characters; e.g. a
			// 71-character quote is discarded and another provider is built.
			while (quoteProvider.getQuote().length() > 70) {
				quoteProvider = new QuoteProvider();
			}

			String quote = quoteProvider.getQuote();
			String song = quoteProvider.getAuthor();

			remoteViews.setTextViewText(R.id.widgetQuote, quote);
			remoteViews.setTextViewText(R.id.widgetSong, song);

			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra("quote", quote);
			intent.putExtra("song", song);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			// NO_HISTORY keeps MainActivity out of the back stack once the user leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

			// The widget id as request code gives each instance its own PendingIntent, so each click
			// carries the quote that its widget shows.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.widgetQuote, pendingIntent);

			appWidgetManager.updateAppWidget(i, remoteViews);
		}
	}
}
