/*
 * Saves and restores a single PostOrderObject as JSON in PostOrder.json inside the app's internal
 * files directory. save serializes the object with Gson and writes it to the file. load reads
 * every line back, joins the lines, and parses the result with a lenient JsonReader. Both methods
 * locate the file through getPostOrderFile, using the Context given at construction. I/O failures
 * are printed; save then writes nothing, and load returns null.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import com.norrivex.zavosh.sepita.model.PostOrderObject;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;

public class PostOrderStorage {

    Context context;

    public PostOrderStorage(Context context) {
        this.context = context;
    }

    public static File getFilesDirectory(Context context) {
        File directory = new File(context.getFilesDir().getPath());
        boolean success = true;
        if (!directory.exists()) {
            // mkdirs is only reached if the directory is absent, and a false result makes this
            // method return null.
            success = directory.mkdirs();
        }
        return (success) ? directory : null;
    }

    public static File getPostOrderFile(Context context) {
        File directory = getFilesDirectory(context);
        return new File(directory.getAbsolutePath(), "/PostOrder.json");
    }

    public void save(PostOrderObject postOrderObject) {

        Gson gson = new Gson();

        String postOrderJson = gson.toJson(postOrderObject);
        try {
            // FileOutputStream truncates an existing file, so each save replaces the previous
            // order instead of appending to it.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(getPostOrderFile(context)));
            outputStreamWriter.write(postOrderJson);
            outputStreamWriter.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public PostOrderObject load(){
        try {

            BufferedReader inputReader = new BufferedReader(new InputStreamReader(new FileInputStream(getPostOrderFile(context))));
            StringBuilder stringBuilder = new StringBuilder();
            String inputString;
            while ((inputString = inputReader.readLine()) != null) {
                // readLine drops line breaks, so the JSON is rebuilt as one line; Gson ignores
                // whitespace between tokens, so parsing is unaffected.
                stringBuilder.append(inputString);
            }
            inputReader.close();
            // get gson reader
            Gson gson = new Gson();
            JsonReader jsonReader = new JsonReader(new StringReader(stringBuilder.toString().trim()));
            jsonReader.setLenient(true);
            // return PostOrderObject from json string
            return gson.fromJson(jsonReader, PostOrderObject.class);
        } catch (EOFException e) {
            // just catch the EOFException and let it return null
            return null;
        } catch (IOException e) {
            // A missing file lands here as FileNotFoundException, so load returns null before the
            // first save.
            e.printStackTrace();
            return null;
        }
    }
}
