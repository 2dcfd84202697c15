/*
 * Shows the server the current player is on: its details, links, current map and map rotation,
 * plus a button that refetches the server. updateServerInfo writes the details straight into
 * views. The rotation goes through an adapter that copies the server's map list. Both run at
 * creation when a player exists and again on each player change, posted to the UI thread. The
 * refresh button starts a background task that asks the player manager to retrieve the server,
 * then reuses onPlayersChanged to redraw. At most one refresh runs at a time, and a running one is
 * cancelled when the view is destroyed.
 */
package com.eldezo.bf3stats2.tabs;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.managers.PlayerManager;
import com.eldezo.bf3stats2.managers.PlayersListener;
import com.eldezo.bf3stats2.managers.img.ImageManager;
import com.eldezo.bf3stats2.managers.img.ImageRef;
import com.eldezo.bf3stats2.managers.img.ImageScaler;
import com.eldezo.bf3stats2.utils.ViewUpdater;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.entities.raw.ServerInfo;
import com.eldezo.bf3statsfetch.entities.raw.ServerMap;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.Player;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class ServerTab extends Fragment implements PlayersListener {
	private final ImageManager imgMgr = App.getInstance().getImageManager();
	private final PlayerManager playerMgr = App.getInstance().getPlayerManager();
	private volatile Player player;
	private MapRotationAdapter adapter;
	private volatile UpdateTask updateTask;
	private ViewUpdater viewUpdater;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.server_info, container, false);
		ListView list = (ListView)view.findViewById(R.id.server_info_map_rotation_list);
		// The header is inflated against the list for its layout parameters but not attached,
		// since addHeaderView does that. It has to be added before setAdapter, which runs later in
		// onActivityCreated.
		ViewGroup header = (ViewGroup) inflater.inflate(R.layout.server_info_header, list, false);
		list.addHeaderView(header);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		player = playerMgr.getCurrentPlayer();
		adapter = new MapRotationAdapter();
		// viewUpdater must exist before updateServerInfo runs, because that method writes through
		// it.
		viewUpdater = new ViewUpdater(getActivity());
		
		if (playerMgr.hasCurrentPlayer()) {
			updateServerInfo();
			adapter.updateData();
		}

		ListView list = (ListView)getActivity().findViewById(R.id.server_info_map_rotation_list);
		list.setAdapter(adapter);
		
		playerMgr.addChangeListener(this);
		setButtonListener();
	}
	
	private void setButtonListener() {
		final Button button = (Button)getActivity().findViewById(R.id.server_info_refresh_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new task starts only when there is none or the last one has finished, so taps
				// during a refresh do nothing. The button is also disabled while a task runs.
				if (updateTask == null || updateTask.getStatus() == AsyncTask.Status.FINISHED) {
					updateTask = new UpdateTask(button);
					updateTask.execute((Void)null);
				}
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		playerMgr.removeChangeListener(this);
		// A refresh still running must not reach the views or the activity once they are gone.
		if (updateTask != null) updateTask.cancel(false);
		super.onDestroyView();
	}

	@Override
	public void onPlayersChanged() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (playerMgr.hasCurrentPlayer()) {
					player = playerMgr.getCurrentPlayer();
					updateServerInfo();
					adapter.updateData();
				}
			}
		});
	}
	
	private void updateServerInfo() {
		// With no server data the method returns early, and the views keep whatever they showed
		// before.
		if (player.server == null || player.server.srv == null) return;

		ServerInfo server = player.server.srv;

		viewUpdater.updateTextView(R.id.server_info_name, server.name);
		viewUpdater.updateTextView(R.id.server_info_country, server.country);
		// For example, 32 players in 64 slots shows as 32 / 64.
		viewUpdater.updateTextView(R.id.server_info_players, String.format("%d / %d", server.players, server.slots));
		viewUpdater.updateTextView(R.id.server_info_mode, server.mode);
		viewUpdater.updateTextView(R.id.server_info_preset, server.preset);
		viewUpdater.updateTextView(R.id.server_info_punkbuster, Boolean.toString(server.pb));
		viewUpdater.updateTextView(R.id.server_info_password, Boolean.toString(server.pw));
		viewUpdater.updateTextView(R.id.server_info_online, Boolean.toString(server.online));
		
		TextView battlelogLinkView = (TextView)getActivity().findViewById(R.id.server_info_battlelog_link);
		// Html.fromHtml turns the anchor into a link span, and LinkMovementMethod makes that span
		// respond to taps.
		battlelogLinkView.setText(Html.fromHtml(String.format("<a href=\"%s\">Battlelog</a>", server.battlelog)));
		battlelogLinkView.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView bf3statsLinkView = (TextView)getActivity().findViewById(R.id.server_info_bf3stats_link);
		bf3statsLinkView.setText(Html.fromHtml(String.format("<a href=\"%s\">Bf3stats.com</a>", player.srv.url)));
		bf3statsLinkView.setMovementMethod(LinkMovementMethod.getInstance());
		
		viewUpdater.updateTextView(R.id.server_info_current_map_name, server.map_name);
		viewUpdater.updateTextView(R.id.server_info_current_map_mode, server.mode_name);
		
		ImageView imageView = (ImageView)getActivity().findViewById(R.id.server_info_current_map_img);
		// The old image is cleared first. The path wraps the name in a folder prefix and
		// extension, so a map_image of x becomes maps_m/x.jpg.
		imageView.setImageDrawable(null);
		if (server.map_image != null) {
			String path = "maps_m/"+server.map_image+".jpg";
			imageView.setTag(path);
			imgMgr.displayImage(new ImageRef.NormalImageRef(path, imageView, getActivity(), ImageScaler.NO_SCALING));
		}
	}
	
	private class MapRotationAdapter extends BaseAdapter {
		private List<ServerMap> maps;
		
		public MapRotationAdapter() {
			maps = new ArrayList<ServerMap>();
		}
		
		public void updateData() {
			// Returning early keeps the previous rotation. Otherwise the list is rebuilt from
			// scratch so maps from the last server do not linger.
			if (player.server == null || player.server.srv == null) return;

			maps.clear();
			for (ServerMap map : player.server.srv.maps) {
				maps.add(map);
			}
			notifyDataSetChanged();
		}

		@Override public int getCount() {
			return maps.size();
		}

		@Override public ServerMap getItem(int pos) {
			return maps.get(pos);
		}

		@Override public long getItemId(int pos) {
			return pos;
		}
		
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder;
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.server_info_map_rotation_item, null);
				
				holder = new ViewHolder();
				holder.nameView = (TextView)v.findViewById(R.id.server_info_map_rotation_name);
				holder.modeView = (TextView)v.findViewById(R.id.server_info_map_rotation_mode);
				holder.imageView = (ImageView)v.findViewById(R.id.server_info_map_rotation_img);

				v.setTag(holder);
			} else {
				holder = (ViewHolder)v.getTag();
			}
			ServerMap map = getItem(position);
			
			holder.nameView.setText(map.map_name);
			holder.modeView.setText(map.mode_name);
			// Image and tag are reset before binding so a recycled row with no map image keeps
			// nothing from the row it showed before.
			holder.imageView.setImageDrawable(null);
			holder.imageView.setTag(null);
			
			if (map.map_image != null) {
				String path = "maps_m/"+map.map_image+".jpg";
				holder.imageView.setTag(path);
				imgMgr.displayImage(new ImageRef.NormalImageRef(path, holder.imageView, getActivity(), ImageScaler.NO_SCALING));
			}
			
			return v;
		}
	}
	
	private static class ViewHolder {
		public TextView nameView;
		public TextView modeView;
		public ImageView imageView;
	}
	
	private class UpdateTask extends AsyncTask<Void, Void, Boolean> {
		private final Button button;
		
		public UpdateTask(Button button) {
			super();
			this.button = button;
			// The button is disabled in the constructor, which runs on the UI thread before
			// execute, so a second tap cannot slip in.
			button.setEnabled(false);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				playerMgr.retrieveServer(player.getPlayerId());
			} catch (Exception e) {
				Logger.getLogger("BF3STATS").warning(String.format("Error in update server from server tab: %s - %s", e.getClass().getSimpleName(), e.getMessage()));
				return false;
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean updated) {
			// onPostExecute runs on the UI thread, where runOnUiThread inside onPlayersChanged
			// executes at once. The button is re-enabled either way, but the toast appears only on
			// success. A cancelled task skips this method.
			onPlayersChanged();
			button.setEnabled(true);
			if (updated) Toast.makeText(getActivity(), getString(R.string.server_info_updated_message), Toast.LENGTH_SHORT).show();
		}
	}
}
