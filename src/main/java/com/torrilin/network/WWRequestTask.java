/*
 * Runs one GET through HttpUtils.request on a worker thread, passes the JSON reply to the parser
 * and reports the outcome to the listener on the UI thread. Parser and listener are plain fields
 * read in doInBackground and onPostExecute, so both should be set before execute.
 */
package com.torrilin.network;

import android.content.Context;
import android.os.AsyncTask;

import com.torrilin.tools.HttpUtils;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * GETs its URL off the UI thread, hands the JSON reply to its parser (if any) and answers the
 * listener (if any) on the UI thread.
 */
public class WWRequestTask extends AsyncTask<Void, Long, ArrayList<AFData>> {
	public static final int ERR_REQUEST = -1;

	public static interface RequestTaskListener {
		void onRequestCancel(String url);

		void onRequestFail(String url, int errCode);

		void onRequestProgress(long progress);

		void onRequestFinish(String url, ArrayList<AFData> result, int totalNum);
	}

	private String mUrl;
	private RequestTaskListener mListener;
	private AFJSONParser mParser;

	public WWRequestTask(Context context, String url) {
		mUrl = url;
	}

	public void setListener(RequestTaskListener listener) {
		mListener = listener;
	}

	public void setParser(AFJSONParser parser) {
		mParser = parser;
	}

	@Override
	protected ArrayList<AFData> doInBackground(Void... params) {
		JSONObject obj = HttpUtils.request(mUrl);
		if (obj == null)
			return null;
		// Without a parser a successful reply still gives an empty list, so the listener hears
		// finish rather than fail.
		return mParser != null ? mParser.parser(obj) : new ArrayList<AFData>();
	}

	@Override
	protected void onPostExecute(ArrayList<AFData> result) {
		if (mListener == null)
			return;
		// Null comes only from a failed request or a reply that is not a JSON object, and both are
		// reported as ERR_REQUEST; totalNum is simply the size of the list.
		if (result == null)
			mListener.onRequestFail(mUrl, ERR_REQUEST);
		else
			mListener.onRequestFinish(mUrl, result, result.size());
	}

	/**
	 * After cancel, AsyncTask calls this on the UI thread in place of onPostExecute, so a
	 * cancelled task never reports finish or fail.
	 */
	@Override
	protected void onCancelled() {
		if (mListener != null)
			mListener.onRequestCancel(mUrl);
	}
}
