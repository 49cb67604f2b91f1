/*
 * Drives a platform PreferenceManager from a support Fragment, as the platform PreferenceFragment
 * would. onCreate builds the manager, onCreateView supplies a bare ListView, and onActivityCreated
 * binds the manager's current PreferenceScreen to that list. addPreferencesFromResource may run
 * before or after the list exists. Activity results, stop and destroy are passed on to the
 * manager's dispatch methods through call.
 */
package skw.android.apps.finance.forexalarm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Shows android.preference preferences in a support fragment. The PreferenceManager members it
 * needs are hidden in the SDK, so they are reached by reflection.
 */
public class PreferenceFragment extends Fragment {

    private static final String LOG = PreferenceFragment.class.getSimpleName();
    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager preferenceManager;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any reflection failure becomes an IllegalStateException, so the fragment fails at
        // creation instead of later on a null manager.
        try {
            Constructor<PreferenceManager> constructor =
                    PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            preferenceManager = constructor.newInstance(getActivity(), FIRST_REQUEST_CODE);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is the whole view, and binding waits for onActivityCreated so that it is not
        // null.
        listView = new ListView(getActivity());
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindPreferences();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result that reaches this fragment goes to the manager unchanged.
        call("dispatchActivityResult", new Class<?>[] { int.class, int.class, Intent.class },
                requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        super.onStop();
        call("dispatchActivityStop", new Class<?>[0]);
    }

    @Override
    public void onDestroyView() {
        // The list is cleared so that addPreferencesFromResource does not bind into a view that is
        // gone; the next onCreateView supplies a new list.
        listView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        call("dispatchActivityDestroy", new Class<?>[0]);
    }

    public void addPreferencesFromResource(int preferencesResId) {
        // Passing the current screen, which is null on the first call, as the root merges repeated
        // calls into one screen.
        PreferenceScreen screen = (PreferenceScreen) call("inflateFromResource",
                new Class<?>[] { Context.class, int.class, PreferenceScreen.class },
                getActivity(), preferencesResId, getPreferenceScreen());
        // The list is rebound only when setPreferences reports a changed screen and the list
        // already exists; otherwise onActivityCreated does the first binding.
        if ((Boolean) call("setPreferences", new Class<?>[] { PreferenceScreen.class }, screen)
                && listView != null) {
            bindPreferences();
        }
    }

    public Preference findPreference(CharSequence key) {
        return preferenceManager.findPreference(key);
    }

    private PreferenceScreen getPreferenceScreen() {
        return (PreferenceScreen) call("getPreferenceScreen", new Class<?>[0]);
    }

    /**
     * A null screen, before any resource is added, leaves the list empty.
     */
    private void bindPreferences() {
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null) {
            screen.bind(listView);
        }
    }

    /**
     * The lookup needs the exact declared parameter types, with primitives given as int.class.
     * Errors in the lookup or inside the invoked method both come out as an IllegalStateException.
     */
    private Object call(String name, Class<?>[] types, Object... args) {
        try {
            Method method = PreferenceManager.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(preferenceManager, args);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
