/*
 * Placeholder view for empty states. Each constructor inflates its layout into the view itself and
 * caches the image and text views. setEmptyInfo then fills them from either a string resource or a
 * plain string, plus a drawable resource.
 */
package com.zalnelio.mykj.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelio.mykj.R;

public class LuEmptyView extends LuBasicView {

    private Context m_context = null;
    private LuEmptyViewCallback mInterface = null;       //接口

    private ImageView mImageView=null;
    private TextView mTextView=null;

    public LuEmptyView(Context context) {
        super(context);
        Init(context);
    }

    public LuEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public LuEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context context) {
        m_context = context;

        LayoutInflater inflater = LayoutInflater.from(m_context);
        inflater.inflate(R.layout.view_lu_empty_view, this, true);
        mImageView=findViewById(R.id.imageview);
        mTextView=findViewById(R.id.title_textview);
    }

    //设置管理对象
    public void setInterface(LuEmptyViewCallback Interface) {
        // Only stored here; the callback interface declares no methods.
        mInterface = Interface;
    }

    public void setEmptyInfo(int TextId,int ImageId){
        mTextView.setText(TextId);
        mImageView.setImageResource(ImageId);
    }

    public void setEmptyInfo(String Text,int ImageId){
        mTextView.setText(Text);
        mImageView.setImageResource(ImageId);
    }

    public interface LuEmptyViewCallback{

    }
}
