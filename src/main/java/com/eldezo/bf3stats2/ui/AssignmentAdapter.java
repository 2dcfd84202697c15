/*
 * Feeds a ListView with assignment rows for the fragment's current player, filtered by the
 * finished checkbox and the group selected in the spinner. refresh() empties and refills the list
 * from the fragment's stats, then refreshes the SortableTable, which was handed this same list
 * instance, and notifies the list view. getView binds each row through a cached
 * AssignmentViewHolder, builds an HTML summary of the criteria and asks the shared ImageLoader for
 * the picture. The adapter must be built once the fragment's activity has its views, because
 * createSorter looks the header labels up there.
 */
package com.eldezo.bf3stats2.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldezo.bf3stats2.App;
import com.eldezo.bf3stats2.image.ImageLoader;
import com.eldezo.bf3stats2.image.ImageRef;
import com.eldezo.bf3stats2.image.ImageRefBuilder;
import com.eldezo.bf3stats2.utils.SortColumn;
import com.eldezo.bf3stats2.utils.SortOrder;
import com.eldezo.bf3stats2.utils.SortableTable;
import com.eldezo.bf3stats3.R;
import com.eldezo.bf3statsfetch.entities.raw.Assignment;
import com.eldezo.bf3statsfetch.entities.raw.AssignmentCriteria;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class AssignmentAdapter extends BaseAdapter {
    private final ImageLoader imageLoader;
    /**
     * Filled only by refresh(); the sorter holds a reference to this same list, so it must never
     * be replaced.
     */
    private final List<Assignment> assignments;
    private final SortableTable<Assignment> sorter;
    /**
     * Supplies the current player, the stats and the filter widgets that refresh() reads.
     */
    final AssignmentsFragment fragment;

    AssignmentAdapter(AssignmentsFragment fragment) {
        this.fragment = fragment;
        this.imageLoader = App.getInstance().getImageLoader();
        this.assignments = new ArrayList<Assignment>();
        // Created last because createSorter passes the assignments list on, and that list must
        // already exist.
        this.sorter = createSorter();
    }

    @Override
    public Object getItem(int i) {
        return getAssignment(i);
    }

    public void refresh() {
        // Cleared before the player check so that without a player the list ends up empty.
        assignments.clear();
        if (fragment.player != null) {
            CheckBox finished = (CheckBox) fragment.getView().findViewById(R.id.chkFinishedAssignments);
            Spinner spinnerGroups = (Spinner) fragment.getView().findViewById(R.id.spinnerAssignmentGroups);
            Object selected = spinnerGroups.getSelectedItem();
            // A null selection, as when the spinner has no items yet, or "All" loads every group;
            // any other item is taken as a group name.
            if (selected == null || selected.equals("All")) {
                assignments.addAll(fragment.stats.stats.getAllAssignments(fragment.player.player, finished.isChecked()));
            } else {
                assignments.addAll(fragment.stats.stats.getAssignments(fragment.player.player, (String) selected, finished.isChecked()));
            }
        }
        // Lets the sorter order the freshly loaded rows by the current column before the view
        // redraws.
        sorter.refresh();
        notifyDataSetChanged();
    }

    /**
     * Detaches the header click listeners; called from the fragment's onDestroyView.
     */
    public void resetSorter() {
        sorter.clearClickListeners();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        AssignmentViewHolder holder;
        // A null view means no row to recycle, so the layout is inflated and its widgets cached in
        // a holder on the view's tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.assignment_item, null);
            holder = new AssignmentViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.lblAssignmentName);
            holder.descView = (TextView) view.findViewById(R.id.lblAssignmentDesc);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.pgrAssignment);
            holder.criteriaView = (TextView) view.findViewById(R.id.lblAssignmentCriterias);
            holder.imageView = (ImageView) view.findViewById(R.id.imgAssignment);
            view.setTag(holder);
        } else {
            holder = (AssignmentViewHolder) view.getTag();
        }
        Assignment assignment = getAssignment(i);
        holder.nameView.setText(assignment.name);
        holder.descView.setText(assignment.desc);
        holder.criteriaView.setText(describeCriteria(assignment), TextView.BufferType.SPANNABLE);
        holder.progressBar.setMax(100);
        // The progress is a fraction scaled to the 0-100 bar; for example 0.456 becomes 45.6 and
        // the cast truncates it to 45.
        holder.progressBar.setProgress((int) (assignment.getCriteriaProgressPercent(fragment.player.player) * 100));
        // Cleared first so a recycled row does not keep showing the previous assignment's image
        // while the new one loads.
        holder.imageView.setImageDrawable(null);
        holder.imageView.setTag(null);
        if (assignment.img != null) {
            ImageRef ref = new ImageRefBuilder(assignment.img)
                    .view(holder.imageView, fragment.getActivity())
                    .scale(0.67)
                    .build();
            imageLoader.request(ref);
        }
        return view;
    }

    /**
     * Joins each criterion's status with <br/>, so criteria "a" and "b" give "a<br/>b"; an
     * assignment with no criteria yields an empty Spanned.
     */
    private Spanned describeCriteria(Assignment assignment) {
        StringBuilder sb = new StringBuilder();
        AssignmentCriteria[] crit = assignment.criteria;
        if (crit.length > 0) {
            appendCriteria(crit[0], sb);
            for (int i = 1; i < crit.length; i++) {
                sb.append("<br/>");
                appendCriteria(crit[i], sb);
            }
        }
        return Html.fromHtml(sb.toString());
    }

    private void appendCriteria(AssignmentCriteria criteria, StringBuilder sb) {
        // A progress fraction of 1 or more counts as complete and wraps that status in a green
        // font tag.
        if (criteria.getProgressPercent(fragment.player.player) >= 1) {
            sb.append("<font color='green'>");
            sb.append(criteria.getStatusString(fragment.player.player));
            sb.append("</font>");
        } else {
            sb.append(criteria.getStatusString(fragment.player.player));
        }
    }

    @Override
    public int getCount() {
        return assignments.size();
    }

    public Assignment getAssignment(int pos) {
        return assignments.get(pos);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions, so they change whenever the list is re-sorted.
        return i;
    }

    /**
     * Header labels are looked up in the activity rather than the fragment's view; name ascending
     * is the initial sort.
     */
    private SortableTable<Assignment> createSorter() {
        Activity activity = fragment.getActivity();
        final TextView lblHeaderName = (TextView) activity.findViewById(R.id.lblHeaderAssignmentName);
        final TextView lblHeaderProgress = (TextView) activity.findViewById(R.id.lblHeaderAssignmentProgress);

        Comparator<Assignment> nameComparator = new Comparator<Assignment>() {
            @Override
            public int compare(Assignment assignment, Assignment assignment1) {
                return assignment.name.compareTo(assignment1.name);
            }
        };
        Comparator<Assignment> progressComparator = new Comparator<Assignment>() {
            @Override
            public int compare(Assignment assignment, Assignment assignment1) {
                // Without a player every pair compares equal.
                return fragment.player == null ? 0 : Double.compare(assignment.getCriteriaProgressPercent(fragment.player.player), assignment1.getCriteriaProgressPercent(fragment.player.player));
            }
        };

        SortColumn<Assignment> name = new SortColumn<Assignment>(lblHeaderName, nameComparator);
        SortColumn<Assignment> progress = new SortColumn<Assignment>(lblHeaderProgress, progressComparator);

        List<SortColumn<Assignment>> columns = new ArrayList<SortColumn<Assignment>>();
        columns.add(name);
        columns.add(progress);

        return new SortableTable<Assignment>(columns, assignments, name, SortOrder.INCREASING, this);
    }
}
