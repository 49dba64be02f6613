package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maps SDK's SupportMapFragment (play-services-maps), because Google's map
 * renderer can't be had here. It shows a plain view whose size and touches drive its GoogleMap.
 * getMapAsync hands the map over later on the main looper, never from inside the call, and only
 * once the view exists.
 */
public class SupportMapFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        if (map == null) {
            map = new GoogleMap(view);
        } else {
            map.setView(view);
        }
        GoogleMap touched = map;
        view.setOnTouchListener((v, event) -> touched.onTouch(event));
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            waiting.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(OnMapReadyCallback callback) {
        handler.post(() -> callback.onMapReady(map));
    }
}
