/*
 * Builds the app's analytics events and forwards them to the Flurry SDK. Most public log methods
 * fill a fresh string map keyed by the parameter constants, turning numbers into text and
 * bucketing distances into coarse ranges. They then pass the event name and map to logEvent, which
 * writes a log line and calls FlurryAgent with or without parameters. Callers reach every method
 * through the single lazily created instance from getInstance. Map and live trip events share one
 * builder, logTripEvent, which picks its formatting by event name.
 */
package com.telvodor.taxiexplorer.analytic;

import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.telvodor.taxiexplorer.core.TripCoord;
import com.telvodor.taxiexplorer.models.TimeSpanType;
import com.telvodor.taxiexplorer.utils.AppLogger;

import java.util.HashMap;
import java.util.Locale;

public class AppAnalytic {
	
	static String UPGRADE_STATUS_PROPERTY = "UpgradeStatus";
	//event names
	static String PLACE_EVENT = "PlaceEvent";
	static String ASK_FOR_REVIEW_EVENT = "AskForReview";
	
	static String ACTIVE_CITY_EVENT = "ActiveCity";
	static String AUTO_SELECTED_CITY_EVENT = "AutoSelectedCity";
	static String CITY_SEARCH_EVENT = "CitySearch";
	static String LOCATION_ACCESS_EVENT = "LocationAccess";
	static String MAP_TRIP_EVENT = "MapTrip";
	static String LIVE_TRIP_EVENT = "LiveTrip";
	static String TIME_SELECTED_EVENT = "TimeSelectedEvent";
	static String SERVICE_PAGE_EVENT = "ServicePageEvent";
	static String BOOKING_ACTION_EVENT = "BookingAction";
	static String PROMO_SEEN_EVENT = "PromoSeen";
	static String ERROR_ALERT_EVENT = "ErrorAlert";
	static String FEEDBACK_TAPPED_EVENT = "FeedbackTapped";
	static String UPGRADE_SHOWN_EVENT = "UpgradeShown";
	static String UPGRADE_START_EVENT = "UpgradeStart";
	static String UPGRADE_FINALIZED_EVENT = "UpgradeFinalized";
	static String FREE_PREMIUM_UPGRADE_EVENT = "FreePremiumUpgrade";
	
	//property names
	static String TIME_SPAN_PARAM = "TimeSpan";
	static String PROVIDER_PARAM = "Provider";
	static String CITY_PARAM = "City";
	static String TRIPS_COUNT_PARAM = "TripsCount";
	static String USAGE_DAYS_PARAM = "UsageDays";
	static String SERVICE_PARAM = "Service";
	static String ACTION_PARAM = "Action";
	static String TITLE_PARAM = "Title";
	static String ERROR_TYPE_PARAM = "ErrorType";
	static String VIEW_PARAM = "View";
	static String KEEP_PARAM = "Keep";
	static String DISTANCE_PARAM = "Distance";
	static String ADDRESS_PARAM = "Address";
	static String ORIGIN_PARAM = "Origin";
	static String REMOTENESS_PARAM = "Remoteness";
	static String STATUS_PARAM = "Status";
	static String LAST_RATING_PARAM = "LastRating";
	static String DURATION_PARAM = "Duration";
	static String WAITING_TIME_PARAM = "WaitingTime";
	
	static String SC_PARAM = "SC";//start coordinate
	static String EC_PARAM = "EC";//end coordinate
	
	static String MAIN_MENU_PARAM = "MainMenu";
	static String BANNER_PARAM = "Banner";
	static String LIVE_MODE_LIMIT_PARAM = "LiveModeLimit";
	static String LIVE_MODE_ALERT_PARAM = "LiveModeAlert";
	static String SOURCE_PARAM = "Source";
	
	/**
	 * Values written for the upgrade status property by setUpgradeStatus.
	 */
	static String STATUS_PAID_PARAM = "Paid";
	static String STATUS_FREE_PARAM = "Free";
	
	/**
	 * Created on the first call to getInstance and then reused for every later call.
	 */
	private static AppAnalytic instance = null;
	
	private AppAnalytic() {
	}
	
	/**
	 * Creates the instance only when none exists yet, so all callers share the same object.
	 */
	public static AppAnalytic getInstance() {
		if (instance==null) {
			instance= new AppAnalytic();
		}
		return instance;
	}
	public void logActiveCity(String cityName, int tripsCount, int usageDays){
		// A new map per call, so no two events share parameter state.
		HashMap<String, String> tmpParams = new HashMap<String, String>();
		tmpParams.put(CITY_PARAM, cityName);
		tmpParams.put(TRIPS_COUNT_PARAM, String.valueOf(tripsCount));
		tmpParams.put(USAGE_DAYS_PARAM, String.valueOf(usageDays));
		logEvent(ACTIVE_CITY_EVENT, tmpParams);
	}
	public void logAutoCity(String cityName, double startLat, double startLon, double distanceToCity, boolean keep){
		// Four decimals in US locale keep the decimal separator a dot whatever the device
		// language. For example, 52.520008 and 13.404954 become "52.5200, 13.4050".
		String startCoordinate = String.format(Locale.US, "%.4f, %.4f", startLat, startLon);
		// The distance is sent as a range label rather than raw meters; see getDistance for the
		// buckets.
		String distance = getDistance(distanceToCity);
		HashMap<String, String> tmpParams = new HashMap<String, String>();
		tmpParams.put(CITY_PARAM, cityName);
		tmpParams.put(SC_PARAM, startCoordinate);
		tmpParams.put(DISTANCE_PARAM, distance);
		// Sent as the text YES or NO because every parameter value is a string.
		tmpParams.put(KEEP_PARAM, keep?"YES":"NO");
		logEvent(AUTO_SELECTED_CITY_EVENT, tmpParams);
	}
	public void logCitySearch(String searchedCity){
		HashMap<String, String> tmpParams = new HashMap<String, String>();
		tmpParams.put(CITY_PARAM, searchedCity);
		logEvent(CITY_SEARCH_EVENT, tmpParams);
	}
	public void logLocationAccess(String status){
		HashMap<String, String> tmpParams = new HashMap<String, String>();
		tmpParams.put(STATUS_PARAM, status);
		logEvent(LOCATION_ACCESS_EVENT, tmpParams);
	}
	public void logMapTripWithDistance(double tripDistance, TripCoord startCoordinate, TripCoord endCoordinate, 
			String city, double remoteness, String chosenProvider, int tripsCount, int usageDays){
		// Map trips have no duration or waiting time, so zeros are passed; logTripEvent reads
		// those values only for live trips.
		logTripEvent(MAP_TRIP_EVENT, tripDistance,0, 0, startCoordinate, endCoordinate, city, remoteness, chosenProvider, tripsCount, usageDays);
	}
	public void logLiveTripWithDistance(double tripDistance, double tripDuration, double waitingTime, TripCoord startCoordinate, TripCoord endCoordinate, 
			String city, double remoteness,int tripsCount, int usageDays){
		// Live trips pass an empty provider, which logTripEvent detects with TextUtils.isEmpty, so
		// no Provider parameter is added.
		logTripEvent(LIVE_TRIP_EVENT, tripDistance, tripDuration, waitingTime, startCoordinate, endCoordinate,  city, remoteness, "", tripsCount, usageDays);
	}	
	/**
	 * PlaceEvent
	 */
	public void logAutocompletedAddress(String address, String origin, String city){
		HashMap<String, String> tmpParams = new HashMap<String, String>();
		tmpParams.put(ADDRESS_PARAM, address);
		tmpParams.put(ORIGIN_PARAM, origin);
		tmpParams.put(CITY_PARAM, city);
		logEvent(PLACE_EVENT, tmpParams);
	}
	/**
	 * TimeSelectedEvent
	 * @param type day,night,exact
	 */
	public void logTripTime(TimeSpanType type){
		// Converted to a lowercase label; an enum value not matched in getStringFromTimeSpan gives
		// an empty string.
		String selectedTimeSpan = getStringFromTimeSpan(type);
		HashMap<String, String> tmpParams = new HashMap<String, String>();
		tmpParams.put(TIME_SPAN_PARAM, selectedTimeSpan);
		logEvent(TIME_SELECTED_EVENT, tmpParams);
	}
	/**
	 * ServicePageEvent
	 */
	public void logView(String view, String serviceName){
		HashMap<String, String> tmpParams = new HashMap<String, String>();
		tmpParams.put(VIEW_PARAM, view);
		tmpParams.put(SERVICE_PARAM, serviceName);
		logEvent(SERVICE_PAGE_EVENT, tmpParams);
	}
	/**
	 * PromoSeen
	 */
	public void logPromoSeenForService(String serviceName, String cityName){
		HashMap<String, String> tmpParams = new HashMap<String, String>();
		tmpParams.put(SERVICE_PARAM, serviceName);
		tmpParams.put(CITY_PARAM, cityName);
		logEvent(PROMO_SEEN_EVENT, tmpParams);
	}
	/**
	 * Collects BookingAction parameters; the event is currently not sent.
	 */
	public void logBookingAction(String action, String title, String service,  String cityName){
		HashMap<String, String> tmpParams = new HashMap<String, String>();
		tmpParams.put(ACTION_PARAM, action);
		tmpParams.put(TITLE_PARAM, title);
		tmpParams.put(SERVICE_PARAM, service);
		tmpParams.put(CITY_PARAM, cityName);
	}
	public void logUpgradeShownFrom(int upgradeSourceType){
		HashMap<String, String> tmpParams = new HashMap<String, String>();
		// The integer source code becomes a label through getStringFromUpgradeSource; an unknown
		// code sends an empty Source value.
		tmpParams.put(SOURCE_PARAM, getStringFromUpgradeSource(upgradeSourceType));
		logEvent(UPGRADE_SHOWN_EVENT, tmpParams);
	}
	public void logUpgradeStarted(){
		// No parameters, so logEvent uses the FlurryAgent call that takes only the event name.
		logEvent(UPGRADE_START_EVENT, null);
	}
	public void logUpgradeFinalized(){
		logEvent(UPGRADE_FINALIZED_EVENT, null);
	}
	public void logFeedbackTapped(){
		logEvent(FEEDBACK_TAPPED_EVENT, null);
	}
	public void logFreePremiumUpgrade(){
		logEvent(FREE_PREMIUM_UPGRADE_EVENT, null);
	}
	public void logAskForReviewAtUsageDays(int usageDays, int lastRating){
		HashMap<String, String> tmpParams = new HashMap<String, String>();
		tmpParams.put(USAGE_DAYS_PARAM, String.valueOf(usageDays));
		tmpParams.put(LAST_RATING_PARAM, String.valueOf(lastRating));
		logEvent(ASK_FOR_REVIEW_EVENT, tmpParams);
	}
	public void setUpgradeStatus(boolean isPaid){
		// Maps the flag to Paid or Free before handing it to setProperty under the UpgradeStatus
		// name.
		String newStatus = isPaid?STATUS_PAID_PARAM:STATUS_FREE_PARAM;
		setProperty(UPGRADE_STATUS_PROPERTY, newStatus);
	}
	
	//private methods
	private void init(){
		
	}
	/**
	 * Logs the event locally first, then chooses the FlurryAgent overload by whether params is
	 * null. An empty map still goes through the overload that takes parameters.
	 */
	private void logEvent(String eventName, HashMap<String, String> params){
		if (params==null) {
			AppLogger.i("AppAnalytics logEvent %s, params null", eventName);
		}else {
			AppLogger.i("AppAnalytics logEvent %s, params %s", eventName, params.toString());
		}
		if (params==null) {
			logFlurryEvent(eventName);
		}else {
			logFlurryEvent(eventName, params);
		}
	}
	private void setProperty(String name, String value){
		
	}
	private void logFlurryEvent(String eventName, HashMap<String, String> params){
		FlurryAgent.logEvent(eventName, params);
	}
	private void logFlurryEvent(String eventName){
		FlurryAgent.logEvent(eventName);		
	}
	/**
	 * Shared builder for map and live trip events. Live trips keep the exact distance to two
	 * decimals, plus duration and waiting time as whole numbers. Other events send only a bucketed
	 * distance. Both coordinates must be non-null because their fields are read directly.
	 */
	private void logTripEvent(String eventName, double tripDistance, double tripDuration, double waitingTime, TripCoord startCoordinate, TripCoord endCoordinate, 
			String city, double remoteness, String chosenProvider, int tripsCount, int usageDays){
		String remotenessDis = getDistance(remoteness);
		// Coordinates are rounded to two decimals, roughly kilometre precision, which is coarser
		// than the four decimals used by logAutoCity.
		String startCoorString = String.format(Locale.US, "%.2f, %.2f", startCoordinate.lat, startCoordinate.lon);
		String endCoorString = String.format(Locale.US, "%.2f, %.2f", endCoordinate.lat, endCoordinate.lon);
		HashMap<String, String> tmpParams = new HashMap<String, String>();
		if (eventName.equals(LIVE_TRIP_EVENT)) {
			String dis = String.format(Locale.US, "%.2f", tripDistance);
			// %.0f rounds to a whole number, so 125.6 becomes "126".
			String duration = String.format(Locale.US, "%.0f", tripDuration);
			String wTime = String.format(Locale.US, "%.0f", waitingTime);
			tmpParams.put(DISTANCE_PARAM, dis);
			tmpParams.put(DURATION_PARAM, duration);
			tmpParams.put(WAITING_TIME_PARAM, wTime);
		}else {
			String distance = getDistance(tripDistance);
			tmpParams.put(DISTANCE_PARAM, distance);
		}
		tmpParams.put(SC_PARAM, startCoorString);
		tmpParams.put(EC_PARAM, endCoorString);
		tmpParams.put(CITY_PARAM, city);
		tmpParams.put(REMOTENESS_PARAM, remotenessDis);
		tmpParams.put(TRIPS_COUNT_PARAM, String.valueOf(tripsCount));
		tmpParams.put(USAGE_DAYS_PARAM, String.valueOf(usageDays));
		// The provider is added only when non-empty, so null or "" leaves the key out of the map
		// entirely.
		if (!TextUtils.isEmpty(chosenProvider)) {
			tmpParams.put(PROVIDER_PARAM, chosenProvider);
		}
		logEvent(eventName, tmpParams);
	}
	private String getStringFromTimeSpan(TimeSpanType timeSpanType){
		String timeSpan = "";
		// A null type throws here, because a switch on an enum dereferences its value.
		switch (timeSpanType) {
		case SPAN_DAY:
			timeSpan = "day";
			break;
		case SPAN_NIGHT:
			timeSpan = "night";
			break;
		case SPAN_EXACT:
			timeSpan = "exact";
			break;

		default:
			break;
		}
		return timeSpan;
	}
	/**
	 * Codes 0 to 3 map to MainMenu, Banner, LiveModeLimit and LiveModeAlert; any other value
	 * yields an empty string.
	 */
	private String getStringFromUpgradeSource(int upgradeSourceType){
		String source = "";
		switch (upgradeSourceType) {
		case 1:
			source = BANNER_PARAM;
			break;
		case 0:
			source = MAIN_MENU_PARAM;
			break;
		case 2:
			source = LIVE_MODE_LIMIT_PARAM;
			break;
		case 3:
			source = LIVE_MODE_ALERT_PARAM;
			break;			
		default:
			break;
		}
		return source;
	}
	/**
	 * Buckets meters into range labels with exclusive upper bounds. For example, 999.9 gives Up to
	 * 1 km, 1000 gives Up to 10 km, 100000 or more gives Over 100 km, and a negative value gives
	 * Invalid.
	 */
	private String getDistance(double distanceMeters){
		String tripDis="Up to 1 km";
		if (distanceMeters<0) {
			tripDis="Invalid";
		}else {
			if (distanceMeters<1000.0) {
				// keeps the default "Up to 1 km"
			}else if (distanceMeters<10000.0) {
				tripDis="Up to 10 km";
			}else if (distanceMeters<20000.0) {
				tripDis="Up to 20 km";
			}else if (distanceMeters<50000.0) {
				tripDis="Up to 50 km";
			}else if (distanceMeters<100000.0) {
				tripDis="Up to 100 km";
			}else {
				tripDis="Over 100 km";
			}
		}
		return tripDis;
	}
}
