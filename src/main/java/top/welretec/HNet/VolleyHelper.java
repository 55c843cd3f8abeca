package top.welretec.HNet;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyHelper {
    private VolleyHelper() {}
    /**
     * Shared by every caller. It is built from the first Context passed in, and later Contexts are
     * ignored.
     */
    private static RequestQueue requestQueue;
    public static RequestQueue getVolleyQue(Context mContext){
        // Reuse one queue instead of creating a new one per call
        requestQueue = requestQueue == null ? Volley.newRequestQueue(mContext) : requestQueue ;
        return requestQueue ;
    }

}
