/*
 * Builds model objects from JSON text with org.json. parseBrands turns an array of objects
 * carrying brand and help strings into FaqItem entries, and parseProfile reads one account object
 * into an AuthResponse.
 */
package app;

import java.util.ArrayList;

import app.model.FaqItem;
import app.model.AuthResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser
{
    public static ArrayList<FaqItem> parseBrands(String brandsStr)
    {
        ArrayList<FaqItem> faqs = new ArrayList<FaqItem>();
        try
        {
            JSONArray jsonArray = new JSONArray(brandsStr);
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject faqJson = jsonArray.getJSONObject(i);
                String brand = faqJson.getString("brand");
                String help = faqJson.getString("help");
                FaqItem faq = new FaqItem();
                faq.setBrand(brand);
                faq.setHelp(help);
                faqs.add(faq);
            }
        }
        catch (JSONException e)
        {
            // Malformed text, a non-object element or a missing key discards the whole list and
            // returns null; an empty array gives an empty list.
            e.printStackTrace();
            return null;
        }
        return faqs;
    }

    public static AuthResponse parseProfile(String profileStr)
    {
        AuthResponse authResp = null;
        try
        {
            JSONObject facultyJson = new JSONObject(profileStr);
            // Created before any key is read, so a missing key returns an object with only the
            // earlier fields set; for example, no "Email" leaves Email, EmailConfirmed and
            // JoinDate unset. Only text that is not a JSON object yields null.
            authResp = new AuthResponse();
            authResp.setProfileInfoUrl(facultyJson.getString("Url"));
            authResp.setUserId(facultyJson.getString("Id"));
            authResp.setUserName(facultyJson.getString("UserName"));
            authResp.setFullName(facultyJson.getString("FullName"));
            authResp.setEmail(facultyJson.getString("Email"));
            authResp.setEmailConfirmed(facultyJson.getString("EmailConfirmed"));
            authResp.setJoinDate(facultyJson.getString("JoinDate"));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return authResp;
    }
}
