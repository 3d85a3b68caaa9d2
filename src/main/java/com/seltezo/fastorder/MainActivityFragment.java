/*
 * Declares an empty support-library Fragment with no behaviour of its own.
 */
package com.seltezo.fastorder;

import android.support.v4.app.Fragment;

public class MainActivityFragment extends Fragment {
}
