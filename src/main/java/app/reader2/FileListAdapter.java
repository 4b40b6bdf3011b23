package app.reader2;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.FileUtils;
import app.util.TextUtil;

import com.priretec.fragment.FileChooserDialog;
import com.priretec.constitution.R;

import java.io.File;

//The list adapter class (the files to show are retrieved from the dialog itself)
public final class FileListAdapter extends BaseAdapter{
    //The layout inflater
    public final LayoutInflater mInflater;
    //Reference to the chooser (so we can resolve files)
    public final FileChooserDialog chooser;
    /**
     * The adapter holds no file list; it always reads the chooser's current list.
     */
    public FileListAdapter(FileChooserDialog chooser, Context context){
        //Keep a reference to the chooser
        this.chooser = chooser;
        //Initialize the inflater
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Counts every file, including rejected ones; those are collapsed in getView, not removed.
     */
    @Override
    public final int getCount(){
        return this.chooser.files.size();
    }

    @Override
    public final Object getItem(int index){
        return this.chooser.files.get(index);
    }

    @Override
    public final long getItemId(int id){
        // The position serves as the id.
        return id;
    }

    @Override
    public final View getView(int position, View view, ViewGroup container){
        TextView label;
        RowViewHolder holder;
        //Inflate a new row or reuse the given one
        if(view == null){
            //Create a view from our inflater so we can show
            //our file list items
            view = mInflater.inflate(R.layout.filechooser_row, container, false);
            //Initialize a new holder
            holder = new RowViewHolder();
            //Find the row holder
            holder.row = (LinearLayout) view.findViewById(R.id.root);
            //Find the text view
            holder.label = (TextView)view.findViewById(R.id.label);
            //Find the icon view
            holder.icon = (ImageView)view.findViewById(R.id.label_icon);
            // Recycled views must carry this holder, since the else branch reads it back from the
            // tag.
            view.setTag(holder);
        }else
            //Grab a reference to the holder
            holder = (RowViewHolder)view.getTag();
        //Retrieve the file
        File file = (File) getItem(position);
        //The extension
        String extension = FileUtils.getFileExtension(file.getName());
        //Whether or not it's a zip file
        boolean isZip = extension != null && extension.equalsIgnoreCase("zip");
        //Reset the layout params
        ViewGroup.LayoutParams params = holder.row.getLayoutParams();
        //Collapse rows the filter rejects
        if(!chooser.fileFilter.accept(file)){
            //Collapse the row
            params.width = 0;
            // Zero width, height 1 and GONE hide the rejected row. Its position stays, so indices
            // still match chooser.files.
            params.height = 1;
            //Update the row
            holder.row.setLayoutParams(params);
            //Hide the row
            holder.row.setVisibility(View.GONE);
        }else{
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. They are restored because a recycled
            // row may have been collapsed.
            params.width = -1;
            params.height = -2;
            holder.row.setLayoutParams(params);
            //Make certain the view is showing
            holder.row.setVisibility(View.VISIBLE);
            label = holder.label;
            String src;
            //Directories, zips and other files get different icons
            if(file.isDirectory()){
                //Retrieve the file description
                src = FileChooserDialog.buildFileDescription(chooser, file);
                //See if the directory lies directly in the start directory
                if(file.getParent() != null && file.getParent().equals(FileChooserDialog.getStartDirectory())){
                    //Show the storage icon
                    holder.icon.setImageResource(android.R.drawable.stat_notify_sdcard);
                    // Directories directly under the start directory get the storage icon. Their
                    // free and total space is inserted at the first "<br>" of the description.
                    holder.icon.setColorFilter(0xFF5577FF);
                    //Add the free and total space
                    src = src.replaceFirst("<br>", " <font color='#0033ff'>" + Formatter.formatFileSize(chooser.getBaseContext(), file.getFreeSpace())+
                            "/"+Formatter.formatFileSize(chooser.getBaseContext(), file.getTotalSpace()) + "</font><br>");
                }else{
                    //Show the default folder icon for any other directory
                    holder.icon.setColorFilter(0xFFF8D775);
                    holder.icon.setImageResource(R.drawable.ic_folder_black_12dp);
                }
            }else{
                // Each branch sets both icon and tint, because a recycled row may still carry
                // another row's tint.
                if(isZip){
                    //Show zip files with a tinted folder icon
                    holder.icon.setColorFilter(0xFFAA3333);
                    holder.icon.setImageResource(R.drawable.ic_folder_black_12dp);
                }else{
                    //Reset color filter and use the default file icon
                    holder.icon.setColorFilter(null);
                    holder.icon.setImageResource(android.R.drawable.ic_input_get);
                }
                //Retrieve the file description
                src = FileChooserDialog.buildFileDescription(chooser, file);
            }
            //Grey out files that don't match the wanted type
            if(file.isFile() && !chooser.matchesFileType(file)){
                //Grey out the icon
                holder.icon.setColorFilter(0x33000000, PorterDuff.Mode.MULTIPLY);
                //Grey out the text
                src = "<font color='#aaaaaa'>" + src + "</font>";
            }
            //Set the text
            label.setText(TextUtil.toSpanned(src));
        }
        //Return the row so it can be inserted
        return view;
    }
}
