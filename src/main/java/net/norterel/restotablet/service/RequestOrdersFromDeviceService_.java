/*
 * Android service that fetches the system notification manager before the base service's own
 * startup runs, and exposes a builder for intents aimed at this service class.
 */
package net.norterel.restotablet.service;

import android.app.NotificationManager;
import android.content.Context;

import j.a.a.a.c_2;

public final class RequestOrdersFromDeviceService_ extends RequestOrdersServiceBase {
   private void initNotificationManager() {
      this.notificationManager = (NotificationManager)this.getSystemService("notification");
   }

   public static RequestOrdersFromDeviceService_.IntentBuilder_ createBuilder(Context context) {
      return new RequestOrdersFromDeviceService_.IntentBuilder_(context);
   }

   @Override
   public void onCreate() {
      // Runs before super.onCreate() so the notification manager field is already set when the
      // base class's onCreate executes.
      this.initNotificationManager();
      super.onCreate();
   }

   public static class IntentBuilder_ extends c_2<RequestOrdersFromDeviceService_.IntentBuilder_> {
      public IntentBuilder_(Context context) {
         // Passes this service class so the built intents target RequestOrdersFromDeviceService_.
         super(context, RequestOrdersFromDeviceService_.class);
      }
   }
}
