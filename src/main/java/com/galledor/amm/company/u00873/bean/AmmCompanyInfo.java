/*
 * Company profile that can be filled from JSON or passed through an Android Parcel. Jackson uses
 * the no-argument constructor and the public fields, mapping icon_highlight and address_ext to
 * their camel-case fields. writeToParcel writes the twelve strings, and CREATOR reads them back in
 * the same order and rebuilds the object through the full constructor.
 */
package com.galledor.amm.company.u00873.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AmmCompanyInfo implements Parcelable {
	/**
	 * Jackson uses this to create the object before it sets the fields.
	 */
	public AmmCompanyInfo(){
		
	}
	
	/**
	 * CREATOR calls this with arguments in parcel order, so swapping two arguments swaps the
	 * values of those fields.
	 */
	public AmmCompanyInfo(String photo, String name, String phone, String email, String url,
			String facebook, String twitter, String iconHighLight,String profile, String zipcode,
			String address, String addressExt) {
		super();
		this.photo = photo;
		this.name = name;
		this.phone = phone;
		this.email = email;
		this.url = url;
		this.facebook = facebook;
		this.twitter = twitter;
		this.iconHighLight = iconHighLight;
		this.profile = profile;
		this.zipcode = zipcode;
		this.address = address;
		this.addressExt = addressExt;
	}
	public String photo;    
	public String name;     
	public String phone;   
	public String email;  
	public String url;  
	public String facebook; 
	public String twitter;   
	@JsonProperty("icon_highlight")
	public String iconHighLight;
	public String profile;  
	public String zipcode;  
	public String address;  
	@JsonProperty("address_ext")
	public String addressExt;
	
	
	
	public static final Parcelable.Creator<AmmCompanyInfo> CREATOR
            = new Parcelable.Creator<AmmCompanyInfo>() {
        // Reads the strings in exactly the order writeToParcel wrote them; a change in either
        // order shifts every later value into the wrong field.
        public AmmCompanyInfo createFromParcel(Parcel in) {
            String photo = in.readString();
            String name = in.readString();
            String phone = in.readString();
            String email = in.readString();
            String url = in.readString();
            String facebook = in.readString();
            String twitter = in.readString();
            String iconHighLight = in.readString();
            String profile = in.readString();
            String zipcode = in.readString();
            String address = in.readString();
            String addressExt = in.readString();
            
            return new AmmCompanyInfo(photo, name, phone, email, url, facebook, twitter, iconHighLight, profile, zipcode, address, addressExt);
        }

        public AmmCompanyInfo[] newArray(int size) {
            return new AmmCompanyInfo[size];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(photo);
		dest.writeString(name);
		dest.writeString(phone);
		dest.writeString(email);
		dest.writeString(url);
		dest.writeString(facebook);
		dest.writeString(twitter);
		dest.writeString(iconHighLight);
		dest.writeString(profile);
		dest.writeString(zipcode);
		dest.writeString(address);
		dest.writeString(addressExt);
	}

	/**
	 * Returns the same CREATOR instance.
	 */
	public static Parcelable.Creator<AmmCompanyInfo> getCreator() {
		return CREATOR;
	}
}
