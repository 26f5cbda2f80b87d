/*
 * Caches one row's name and score text views and its favorites and main layouts, each found by id
 * once in the constructor so binding code reuses them without repeated lookups.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;

public class AssistantHolder extends RecyclerView.ViewHolder {
    public IranSansTextView assistantNameView;
    public IranSansTextView assistantScoreView;
    public RelativeLayout favoritesLayout;
    public LinearLayout mainLayout;

    public AssistantHolder(View itemView) {
        super(itemView);

        assistantNameView = itemView.findViewById(R.id.TV_assistanName);
        assistantScoreView = itemView.findViewById(R.id.TV_assistanScore);
        favoritesLayout = itemView.findViewById(R.id.layout_favorites);
        mainLayout = itemView.findViewById(R.id.layout_main);
    }

}
