package app.monitor;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Appends the rows of a cursor as CSV to <name>.csv in the app's external files folder, with a
 * header line when the file is new.
 */
public class FileExporter {
  public final Context context;
  public final String name;

  public FileExporter(Context context, String name) {
    this.context = context;
    this.name = name;
  }

  public void export(Cursor cursor) throws IOException {
    File folder = context.getExternalFilesDir(null);
    if (folder == null) {
      throw new IOException("No external files folder");
    }
    File file = new File(folder, name + ".csv");
    boolean isNew = !file.exists();
    try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
      if (isNew) {
        writeLine(writer, cursor.getColumnNames());
      }
      String[] row = new String[cursor.getColumnCount()];
      for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
        for (int i = 0; i < row.length; i++) {
          row[i] = cursor.getString(i);
        }
        writeLine(writer, row);
      }
    }
  }

  /**
   * Quotes every value, doubling its quotes; null becomes an empty field.
   */
  public static void writeLine(Writer writer, String[] values) throws IOException {
    for (int i = 0; i < values.length; i++) {
      if (i > 0) {
        writer.write(',');
      }
      if (values[i] != null) {
        writer.write('"' + values[i].replace("\"", "\"\"") + '"');
      }
    }
    writer.write('\n');
  }
}
