/*
 * A call entry for one contact, whose package-name field holds a contact URI string. getIcon loads
 * the contact's photo from that URI and falls back to a bundled drawable when none is found. The
 * id is stored and returned as given, and checkAppName leaves the name unchanged.
 */
package com.mc.miband.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;

import com.mc.miband.R;

import java.io.InputStream;
import java.io.Serializable;

public class ApplicationCallCustom extends ApplicationCall implements Serializable {

    private String id;

    public ApplicationCallCustom(String mPackageName, String id, String mAppName) {
        super(mPackageName, mAppName);
        this.id = id;
    }

    /**
     * Parses the stored package name as a contact URI and decodes the photo stream. A missing
     * photo gives a null stream and a null result. Any exception is printed and returns photo as
     * it stands, which is null unless decoding had already finished.
     */
    private Bitmap getContactBitmapFromURI(Context context) {
        Bitmap photo = null;
        try {
            Uri rawUri = Uri.parse(this.getmPackageName());
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), rawUri);
            photo = inputStream != null ? BitmapFactory.decodeStream(inputStream) : null;
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photo;
    }

    @Override
    public void checkAppName(Context context) {
    }

    @Override
    public Drawable getIcon(Context context) {
        Bitmap bitmap = getContactBitmapFromURI(context);
        return (bitmap == null) ?
                context.getResources().getDrawable(R.drawable.call_contact) :
                new BitmapDrawable(context.getResources(), bitmap);
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
