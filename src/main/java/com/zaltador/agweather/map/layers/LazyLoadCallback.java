package com.zaltador.agweather.map.layers;

import com.google.android.maps.GeoPoint;

import java.util.List;

/**
* The interface provides the call back method which invoked while the overlay is in progress of lazyload.
*/
public interface LazyLoadCallback {
       /**
        * invoked while lazyload.
        * @param topLeft the top-left geopoint of current screen.
        * @param bottomRight the bottom-right geopoint of current screen.
        * @param overlay the overlay object that current in processing lazyload.
        * @return a list of ManagedOverlayItem.
        * @throws LazyLoadException
        */
       public List<? extends ManagedOverlayItem> lazyload(GeoPoint topLeft, GeoPoint bottomRight, ManagedOverlay overlay) throws LazyLoadException;
}
