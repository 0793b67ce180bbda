/*
 * Fills a grid cell for each item, where the item is an asset path: a recycled cell view is reused
 * when given, and otherwise the grid cell layout is inflated. The image at that path is then
 * decoded into the cell's image view.
 */
package com.soldaza.pstore;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

//adapter for grid view images
class ImageAdapter extends ArrayAdapter<String> {

    private Context context;    //calling context

    public ImageAdapter(Context context, int layoutID, List<String> objects){
        super(context, layoutID, objects);
        this.context = context;
    }

    @Override
    //adds the layout of the grid view
    public View getView(int position, View convertView, ViewGroup parent){

        View view = convertView;    //to convert the views if necessary
        if(view == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   //gets the layout inflater
            // Inflated without a parent, so layout attributes on the layout's root are not
            // applied.
            view = inflater.inflate(R.layout.img_grid_layout,null);    //inflates layout from xml
        }
        InputStream imgStream;
        Drawable img = null;

        String iconPath = getItem(position);

        // If the asset cannot be opened, img stays null and the image view is cleared instead of
        // keeping a recycled cell's old picture.
        try {
            imgStream = context.getAssets().open(iconPath);
            img = Drawable.createFromStream(imgStream,null);
            imgStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.imageViewImgItem);    //get image view from xml
        imageView.setImageDrawable(img);
        return view;
    }
}
