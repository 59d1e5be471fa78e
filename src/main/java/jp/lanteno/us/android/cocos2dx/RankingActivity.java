/*
 * Shows a top-100 score ranking per game mode, with one action bar tab per label in ranking_tabs.
 * Selecting tab n runs a Parse query for Score objects with mode n, sorted by descending score,
 * and shows the results through RankingListAdapter in a list fragment. Each query first clears the
 * list and shows the progress bar. A reply is applied only if its mode still matches the selected
 * tab, so quick tab switches end up showing the latest mode.
 */
package jp.lanteno.us.android.cocos2dx;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import jp.lanteno.us.android.pk.R;

public class RankingActivity extends ActionBarActivity {
	/**
	 * Refers to the activity inside the anonymous callback, where `this` would name the inner
	 * class.
	 */
	private final RankingActivity self = this;

	private RankingListFragment mFragment;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);

		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		mFragment = new RankingListFragment();

		FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
		tx.add(R.id.content, mFragment, "list_fragment");
		tx.commit();
		// Starts loading mode 0 at once. Its reply is kept only if tab 0 is selected when it
		// arrives.
		showRanking(0);

		// One tab a mode, in mode order.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (String label : getResources().getStringArray(R.array.ranking_tabs)) {
			actionBar.addTab(actionBar.newTab().setText(label).setTabListener(mTabListener));
		}
	}

	private void showRanking(final int mode) {
		mProgressBar.setVisibility(View.VISIBLE);
		if (mFragment != null) {
			// An empty adapter clears the previous mode's rows while the query runs.
			mFragment.setListAdapter(new RankingListAdapter(self, new ArrayList<ParseObject>()));
		}

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Score");
        query.whereEqualTo("mode", mode);
        query.orderByDescending("score");
        query.setLimit(100); // 100位まで
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scores, ParseException e) {
                // A reply for a mode whose tab is no longer selected is dropped.
                if (mode != getSupportActionBar().getSelectedNavigationIndex()) {
                    return;
                }
    			// The progress bar is hidden only for a reply that is kept, so a stale reply does
    			// not hide it while a newer query is still running.
    			mProgressBar.setVisibility(View.GONE);
                // scores is null when the query fails, so an error shows an empty list.
                if (scores == null) {
                    scores = new ArrayList<ParseObject>();
                }
                RankingListAdapter adapter = new RankingListAdapter(self, scores);
                mFragment.setListAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

        });
	}

	private ActionBar.TabListener mTabListener = new ActionBar.TabListener() {
		@Override
		public void onTabUnselected(
				ActionBar.Tab tab,
				FragmentTransaction ft) {
			// NOP
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// The tab's position is used as the mode number.
			showRanking(tab.getPosition());
		}

		// Reselecting a tab does nothing, so its ranking is not reloaded.
		@Override
		public void onTabReselected(
				ActionBar.Tab tab,
				FragmentTransaction ft) {
		}
	};

	/**
	 * A plain ListFragment whose list gets its adapter from showRanking.
	 */
	public static class RankingListFragment extends ListFragment {
		
	}

	/**
	 * Each row is one Score object. Its rank comes from the list position, which the descending
	 * sort makes correct.
	 */
	public static class RankingListAdapter extends ArrayAdapter<ParseObject> {

		public RankingListAdapter(Context context, List<ParseObject> objects) {
			super(context, R.layout.item_score, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// Inflates the row and looks up its views only once per new row. Recycled rows get the
			// holder back from the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_score, parent, false);
				holder = new ViewHolder();
				holder.rankImageView = (ImageView) convertView.findViewById(R.id.rank_image);
				holder.rankTextView = (TextView) convertView.findViewById(R.id.rank_text);
				holder.scoreTextView = (TextView) convertView.findViewById(R.id.score_text);
				holder.playerNameTextView = (TextView) convertView.findViewById(R.id.player_name_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			ParseObject item = getItem(position);

			// Positions 0 to 2 get the 1st, 2nd and 3rd place images. Other rows are cleared
			// explicitly, because a recycled row may still show one: position 4 shows "5" and no
			// image.
			if (position == 0) {
				holder.rankImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.rank_1st));
			} else if (position == 1) {
				holder.rankImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.rank_2nd));
			} else if (position == 2) {
				holder.rankImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.rank_3rd));
			} else {
				holder.rankImageView.setImageDrawable(null);
			}
			holder.rankTextView.setText(String.valueOf(position + 1));
			// Reads the "score" and "playerName" fields of the Score object.
			holder.scoreTextView.setText(String.valueOf(item.getInt("score")));
			holder.playerNameTextView.setText(item.getString("playerName"));
			return convertView;
		}
	}

	/**
	 * Caches a row's four views so getView does not search for them again.
	 */
	private static class ViewHolder {
		public ImageView rankImageView;
		public TextView rankTextView;
		public TextView scoreTextView;
		public TextView playerNameTextView;
	}

}
