package app.support;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ZentaRia.gen.R;

import h2.ShareKeys;

/**
 * "Recommend the app" (navigateTo 19). The arguments (h2.ShareKeys) carry the invite text and links:
 * Share sends the text with the app's address to the app the user picks; Rate opens the store page.
 */
public class RecommendAppFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recommend_app, container, false);
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ((TextView) rootView.findViewById(R.id.uRecommendText)).setText(args.getString(ShareKeys.textKey));
        rootView.findViewById(R.id.uRecommendShare).setOnClickListener(v -> {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, args.getString(ShareKeys.textKey) + "\n" + args.getString(ShareKeys.shareUrlKey));
            startActivity(Intent.createChooser(share, getString(R.string.recommend_app)));
        });
        rootView.findViewById(R.id.uRecommendRate).setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(args.getString(ShareKeys.linkKey))));
        });
        return rootView;
    }
}
