/*
 * Fans search-box text out to each registered OrdiniRecyclerViewAdapter by running that adapter's
 * Filter with the latest query. It implements both the framework and AppCompat SearchView listener
 * interfaces, so either widget can use it. The last text is kept, so an adapter registered while a
 * query is active is filtered at once, and onClose filters every adapter with an empty query.
 */
package it.htg.logistica.interfaces;

import it.htg.logistica.adapter.OrdiniRecyclerViewAdapter;

import java.util.ArrayList;

public class QueryTextObserver implements android.widget.SearchView.OnQueryTextListener,
        androidx.appcompat.widget.SearchView.OnQueryTextListener {
    private ArrayList<OrdiniRecyclerViewAdapter> ordiniAdapters;
    private String filterText;

    public QueryTextObserver() {
        ordiniAdapters = new ArrayList<>();
        filterText = "";
    }

    public void addBordereauAdapter(OrdiniRecyclerViewAdapter adapter){
        // Null and already-registered adapters are ignored, so each change filters an adapter only
        // once.
        if(adapter != null && !this.ordiniAdapters.contains(adapter)){
            this.ordiniAdapters.add(adapter);
            // An empty query needs no filtering here, so only an active query is applied to the
            // new adapter.
            if(!this.filterText.isEmpty())
                this.filter(adapter);
        }
    }

    public void removeBordereauAdapter(OrdiniRecyclerViewAdapter adapter){
        if(adapter != null && this.ordiniAdapters.contains(adapter)){
            this.ordiniAdapters.remove(adapter);
        }
    }
    private void notifyQueryTextChange(String newText){
        this.filterText = newText;
        for (OrdiniRecyclerViewAdapter adapter : ordiniAdapters){
            if(adapter != null)
                this.filter(adapter);
            else
                this.ordiniAdapters.remove(adapter);
        }
    }

    private void filter(OrdiniRecyclerViewAdapter adapter){
        adapter.getFilter().filter(this.filterText);
    }

    //region ---- Interface Methods
    @Override
    public boolean onQueryTextChange(String newText) {
        this.notifyQueryTextChange(newText);
        // Returning false lets the SearchView carry out its own default handling as well.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    public void onClose(){
        this.filterText = "";
        this.notifyQueryTextChange("");
    }
    //endregion
}
