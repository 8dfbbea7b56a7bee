package com.cyrimex.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.cyrimex.R;
import com.cyrimex.adapters.DouaePagesAdapter;
import com.cyrimex.models.douae.Category;
import com.cyrimex.models.douae.Douae;
import com.cyrimex.utils.LocaleHelper;
import com.cyrimex.utils.helper.DuasHelper;

import java.util.ArrayList;

/**
 * The duaas: a spinner of the categories, and the duaas of the chosen one as pages of a
 * ViewPager. The spinner selects the first category once it is filled, which loads its duaas.
 */
public class DouaeActivity extends AppCompatActivity {

    private Spinner categorySpinner;
    private ViewPager viewPager;
    private ProgressBar progressBar;

    private ArrayList<Category> categoryArrayList = new ArrayList<>();
    private DuasHelper duasHelper;
    private LoadAllCategory loadAllCategory;
    private LoadDouaes loadDouaes;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_douae);
        setTitle(getString(R.string.title_action_douae));
        initLayout();
        initComponents();

        duasHelper = new DuasHelper(getApplicationContext());
        loadAllCategory = new LoadAllCategory();
        loadAllCategory.execute();
    }

    private void initLayout() {
        categorySpinner = findViewById(R.id.spinner_douae_category);
        viewPager = findViewById(R.id.view_pager_douae);
        progressBar = findViewById(R.id.progressBar_douae);
    }

    private void initComponents() {
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                startLoadDouaes(categoryArrayList.get(position).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void startLoadDouaes(int categoryId) {
        // Only the last chosen category may fill the pager.
        stopLoadDouaes();
        loadDouaes = new LoadDouaes(categoryId);
        loadDouaes.execute();
    }

    private void stopLoadDouaes() {
        if (loadDouaes != null && loadDouaes.getStatus() != AsyncTask.Status.FINISHED) {
            loadDouaes.cancel(true);
        }
    }

    class LoadAllCategory extends AsyncTask<String, String, ArrayList<Category>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<Category> doInBackground(String... params) {
            return duasHelper.getAllCategory();
        }

        @Override
        protected void onPostExecute(ArrayList<Category> categories) {
            progressBar.setVisibility(View.INVISIBLE);
            categoryArrayList = categories;
            ArrayList<String> names = new ArrayList<>();
            for (Category category : categories) {
                names.add(category.getName());
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(DouaeActivity.this,
                    android.R.layout.simple_spinner_item, names);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            categorySpinner.setAdapter(adapter);
        }
    }

    class LoadDouaes extends AsyncTask<String, String, ArrayList<Douae>> {
        private final int categoryId;

        LoadDouaes(int categoryId) {
            this.categoryId = categoryId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<Douae> doInBackground(String... params) {
            return duasHelper.getDouaeByCategory(categoryId);
        }

        @Override
        protected void onPostExecute(ArrayList<Douae> douaes) {
            progressBar.setVisibility(View.INVISIBLE);
            viewPager.setAdapter(new DouaePagesAdapter(douaes));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled task skips onPostExecute, so nothing touches the views once they are gone.
        if (loadAllCategory != null && loadAllCategory.getStatus() != AsyncTask.Status.FINISHED) {
            loadAllCategory.cancel(true);
        }
        stopLoadDouaes();
    }
}
