/*
 * Binds a list of recording entries to rows of a RecyclerView, each row either a file card or, for
 * items of type NONE, a panel offering the premium purchase. The view holder looks up its views
 * once and fills in the upgrade texts. Binding then sets visibility, colours and click handlers
 * from the item's type, its first and last flags, and the membership flags in Constants. Each
 * click first asks the Bridge whether an action is allowed and then hands the work to it, while
 * deletes go to a separate listener with the row position.
 */
package us.pelvalix.recorder.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.idragonit.utils.SettingUtils;

import java.util.ArrayList;
import java.util.Locale;

import us.pelvalix.recorder.Analytics;
import us.pelvalix.recorder.Constants;
import us.pelvalix.recorder.R;
import us.pelvalix.recorder.beans.RecycleVideoItem;
import us.pelvalix.recorder.beans.RecycleVideoItem.FileType;
import us.pelvalix.recorder.components.BoldStyleSpan;
import us.pelvalix.recorder.interfaces.Bridge;

public class RecycleVideoAdapter extends RecyclerView.Adapter<RecycleVideoAdapter.VideoViewHolder> {

    /**
     * Receives the adapter position of the row whose delete button was tapped. Removing the item
     * from the list is left to the implementer.
     */
    public interface OnItemDeletedListener{
		public void onItemDeleted(int position);
	}
    
    /**
     * Holds the views of one row so binding does not search the layout again. Its constructor also
     * fills in the three upgrade texts once per holder, not once per bind.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        LinearLayout cv;
        TextView date;
        TextView name;
        ImageView preview;
        TextView size;
        ImageView share;
        ImageView delete;
        ImageView play;
        ImageView trim;
        
        LinearLayout all_panel;
        LinearLayout button_panel;
        LinearLayout trial_panel;
        LinearLayout pro_panel;
        LinearLayout blank;
        
        Button buy;
        
        TextView btn_exceed;
        TextView btn_save;
        TextView btn_upgrade;
        
        public VideoViewHolder(Context mContext, View itemView) {
            super(itemView);
	        cv = itemView.findViewById(R.id.cv);
	        blank = itemView.findViewById(R.id.layout_blank);
	        date = itemView.findViewById(R.id.date);
	        name = itemView.findViewById(R.id.name);
	        preview = itemView.findViewById(R.id.preview);
	        size = itemView.findViewById(R.id.size);
	        share = itemView.findViewById(R.id.share);
	        delete = itemView.findViewById(R.id.delete);
	        play = itemView.findViewById(R.id.play);
	        trim = itemView.findViewById(R.id.trim);
	        
	        all_panel = itemView.findViewById(R.id.layout_video);
	        button_panel = itemView.findViewById(R.id.layout_button_panel);
	        
	        trial_panel = itemView.findViewById(R.id.layout_trial);
            pro_panel = itemView.findViewById(R.id.layout_pro_panel);
            
            buy = itemView.findViewById(R.id.btn_buy_pro);
            
            // These three buttons are looked up inside the trial panel rather than the whole row.
            btn_exceed = trial_panel.findViewById(R.id.btn_exceed);
            btn_save = trial_panel.findViewById(R.id.btn_savefirst);
            btn_upgrade = trial_panel.findViewById(R.id.btn_upgradepro);
            
            buy.setText(SettingUtils.DISPLAY_PRICE__PREMIUM);
            
            TextView txt_duration = pro_panel.findViewById(R.id.txt_duration);
            TextView txt_fps = pro_panel.findViewById(R.id.txt_fps);
            TextView txt_resolution = pro_panel.findViewById(R.id.txt_resolution);
            
            SpannableStringBuilder sb = new SpannableStringBuilder();
            // getDisplayLanguage names the language in the default locale, so "English" matches
            // only when the device runs in English. Bolding is applied only then, because the
            // split points below assume English wording.
            String lang = Locale.getDefault().getDisplayLanguage();
            
            boolean english = false; 
            if (lang.equals("English")){
            	english = true;
            }
            
            sb.append(mContext.getString(R.string.pro_upgrade_1)); 
            // Bolds the first word, up to the first space. With a hypothetical "Record longer" the
            // span covers 0 to 6, "Record". When there is no space, the fixed end of 9 is used.
            int index = 9;
            if (mContext.getString(R.string.pro_upgrade_1).contains(" ")){
            	index = mContext.getString(R.string.pro_upgrade_1).indexOf(" ");
            }
            
            if (english){
	            sb.setSpan(new BoldStyleSpan(), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            txt_duration.setText(sb);
            
            // Clearing both the spans and the text lets the same builder be reused for the next
            // line without the previous bold range.
            sb.clearSpans();
            sb.clear();
            sb.append(mContext.getString(R.string.pro_upgrade_2)); 
            
            // Bolds everything before the first ", ". If there is none, the span is 0 to 0 and
            // nothing is bold.
            index = 0;
            if (mContext.getString(R.string.pro_upgrade_2).contains(", ")){
            	index = mContext.getString(R.string.pro_upgrade_2).indexOf(", ");
            }
            
            if (english){
            	sb.setSpan(new BoldStyleSpan(), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            txt_fps.setText(sb);
            
            sb.clearSpans();
            sb.clear();
            sb.append(mContext.getString(R.string.pro_upgrade_3)); 
            
            // Same first-word rule as the first line, with 7 as the end when no space is found.
            index = 7;
            if (mContext.getString(R.string.pro_upgrade_3).contains(" ")){
            	index = mContext.getString(R.string.pro_upgrade_3).indexOf(" ");
            }
            
            if (english){
            	sb.setSpan(new BoldStyleSpan(), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            txt_resolution.setText(sb);
            
        }
    }

    /**
     * The caller's list is held by reference, so changes the owner makes are seen by getItemCount
     * and binding. The owner should call the notify methods after changing it.
     */
    private ArrayList<RecycleVideoItem> mItems;
    private OnItemDeletedListener mDeleteListener;
    private Context mContext;
    /**
     * Every click handler calls this without a null check, so setBridge must be called before rows
     * can be tapped.
     */
    private Bridge mBridge;

    public void setDeleteListener(OnItemDeletedListener listener){
		mDeleteListener = listener;
	}
    
    public void setBridge(Bridge bridge){
    	mBridge = bridge;
    }
    
    public RecycleVideoAdapter(Context context, ArrayList<RecycleVideoItem> items) {
        mContext = context;
        mItems = items;
    }
    
    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycle_video_item, viewGroup, false);
        // The holder reads its strings through the adapter's context, not the parent view's.
        return new VideoViewHolder(mContext, v);
    }
    
    @Override
    public void onBindViewHolder(VideoViewHolder holder, final int position) {
    	// Holders are recycled, so every branch below sets visibility, colours and listeners both
    	// ways. Otherwise a reused row would keep the state of the item it showed before.
    	final RecycleVideoItem item = mItems.get(position);
    	
    	if (item.isLast()){
    		holder.blank.setVisibility(View.VISIBLE);
    	} else {
    		holder.blank.setVisibility(View.GONE);
    	}
    	
    	// A NONE item shows only the purchase panel and hides the card. Listeners from an earlier
    	// bind stay on the hidden card views, but they are not visible.
    	if (item.getType() == FileType.NONE){
    		holder.pro_panel.setVisibility(View.VISIBLE);
        	holder.cv.setVisibility(View.GONE);
        	
        	holder.buy.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mBridge.isAvailableAction()){
						mBridge.purchasePro();
					}
				}
			});
        	
    	} else {
	    	holder.pro_panel.setVisibility(View.GONE);
	    	holder.cv.setVisibility(View.VISIBLE);
	    	
	    	// VIDEO uses the normal card style and hides the trial panel. VIDEO_TRIAL shows the
	    	// trial panel. Any other type gets a transparent background and hides the trial panel.
	    	if (item.getType() == FileType.VIDEO){
	    		holder.cv.setBackgroundResource(R.drawable.layout_normal_style);
	    		holder.trial_panel.setVisibility(View.GONE);
	    	} else {
	    		if (item.getType() == FileType.VIDEO_TRIAL){
		    		holder.cv.setBackgroundResource(R.drawable.layout_trial_style);
		    		holder.trial_panel.setVisibility(View.VISIBLE);
		    	} else {
		    		holder.cv.setBackgroundColor(Color.TRANSPARENT);
		    		holder.trial_panel.setVisibility(View.GONE);
		    	}
	    	}
	        
	        // The first item gets a green tint on both panels, with the button strip slightly
	        // darker. All other items get the same pattern in grey.
	        if (item.isFirst()){
	        	holder.all_panel.setBackgroundColor(Color.rgb(211, 245, 193));
	        	holder.button_panel.setBackgroundColor(Color.rgb(200, 233, 183));
	        } else {
	        	holder.all_panel.setBackgroundColor(Color.rgb(229, 229, 229));
	        	holder.button_panel.setBackgroundColor(Color.rgb(217, 217, 217));
	        }
	        
	        // With premium, trim works on any non-image item. With only the trimming membership,
	        // VIDEO trims and VIDEO_TRIAL opens the premium dialog. With neither, VIDEO offers the
	        // trimming purchase and VIDEO_TRIAL opens the premium dialog. An IMAGE does nothing
	        // unless premium is set, and then it is skipped by the type check.
	        holder.trim.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mBridge.isAvailableAction()){
						if (Constants.TRIMMING_MEMBERSHIP || Constants.PREMIUM_MEMBERSHIP){
							if (Constants.PREMIUM_MEMBERSHIP){
								if (item.getType() != FileType.IMAGE){
									mBridge.trimVideo(item.getPath());
								}
							} else {
								if (item.getType() == FileType.VIDEO){
									mBridge.trimVideo(item.getPath());
								}
						
								if (item.getType() == FileType.VIDEO_TRIAL){
									mBridge.showPremiumDialog();
								}
							}
						} else {
							if (item.getType() == FileType.VIDEO){
								mBridge.purchaseTrimmingTool();
							}
					
							if (item.getType() == FileType.VIDEO_TRIAL){
								mBridge.showPremiumDialog();
							}
						}
					}
				}
			});
	        
	        holder.date.setText(item.getDate());
	        holder.name.setText(item.getName());
	        
	        // Without a preview, both the image and the listener are cleared, so a recycled row
	        // shows no stale bitmap and keeps no old handler.
	        if (item.getPreview() != null){
	        	holder.preview.setImageBitmap(item.getPreview());
	        	holder.preview.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (mBridge.isAvailableAction()){
							if (item.getType() == FileType.VIDEO){
								mBridge.playVideo(item.getPath());
							}
					
							if (item.getType() == FileType.VIDEO_TRIAL){
								if (Constants.PREMIUM_MEMBERSHIP){
									mBridge.playVideo(item.getPath());
								} else {
									mBridge.showPremiumDialog();
								}
							}
							
							if (item.getType() == FileType.IMAGE){
								mBridge.openScreenshot(item.getPath());
							}   
						}
					}
				});
	        } else {
	        	holder.preview.setImageDrawable(null);
	        	holder.preview.setOnClickListener(null);
	        }
	        
	        holder.size.setText(item.getSize());
	        // Only VIDEO logs a share event. VIDEO_TRIAL shares only with premium and otherwise
	        // opens the premium dialog, while IMAGE and other types do nothing.
	        holder.share.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mBridge.isAvailableAction()){
						if (item.getType() == FileType.VIDEO){
							Analytics.sharedVideo();
							mBridge.launchShareIntent(item.getPath());
						}
						if (item.getType() == FileType.VIDEO_TRIAL){
							if (Constants.PREMIUM_MEMBERSHIP){
								mBridge.launchShareIntent(item.getPath());
							} else {
								mBridge.showPremiumDialog();
							}
						}
					}
						
				}
			});
	        
	        // Reports the position this holder was bound with, and counts the delete only when a
	        // listener is set.
	        holder.delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mBridge.isAvailableAction()){
						if(mDeleteListener != null){
							Analytics.deletedVideo();
							mDeleteListener.onItemDeleted(position);
						}
					}
				}
			});
	   
	        // Mirrors the preview click: videos play, trial videos need premium, and images open
	        // as screenshots.
	        holder.play.setOnClickListener(new OnClickListener() {
				    	
		    	@Override
		    	public void onClick(View v) {
		    		if (mBridge.isAvailableAction()){
			    		if (item.getType() == FileType.VIDEO){
							mBridge.playVideo(item.getPath());
						}
				
						if (item.getType() == FileType.VIDEO_TRIAL){
							if (Constants.PREMIUM_MEMBERSHIP){
								mBridge.playVideo(mItems.get(position).getPath());
							} else {
								mBridge.showPremiumDialog();
							}
						}
						
						if (item.getType() == FileType.IMAGE){
							mBridge.openScreenshot(item.getPath());
						}  
		    		}
		    	}
			});
	        
	        // Belongs to the trial panel, which is visible only for VIDEO_TRIAL. It passes the
	        // item's path so the Bridge can save the first part.
	        holder.btn_save.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mBridge.isAvailableAction()){
						mBridge.saveFirstPart(item.getPath());
					}
				}
			});
	        
	        // The trial panel's upgrade button goes to the same premium purchase as the buy button
	        // on NONE rows.
	        holder.btn_upgrade.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mBridge.isAvailableAction()){
						mBridge.purchasePro();
					}
				}
			});
    	}
    }
    
    @Override
	public int getItemCount() {
		// Includes NONE rows, so the purchase panel takes a position like any file.
		return mItems.size();
	}


	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    	super.onAttachedToRecyclerView(recyclerView);
    }
}
