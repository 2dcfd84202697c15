/*
 * Runs once from the command line: parses the JSON sources and writes each result with plain Java
 * serialization, the data structure first and then the dogtag database, so a failure in the first
 * leaves the second unwritten.
 */
package com.eldezo.bf3statsfetch;

import com.eldezo.bf3statsfetch.battlelog.BattlelogFetcher;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Build step: writes the app's raw resources data_structure and dogtag_db, Java-serialized, from
 * the JSON sources in the working directory (data_structure.json, dogtags.json,
 * surfacetranslations.json). Argument: the output folder.
 */
public class DataFileBuilder {
    public static void main(String[] args) throws IOException {
        // args[0] is required, and the folder must already exist, since nothing here creates it.
        File out = new File(args[0]);
        write(new StatsParser().parseDataStructure(new FileInputStream("data_structure.json")), new File(out, "data_structure"));
        write(new BattlelogFetcher().parseDogtagDB().toDogtagDB(), new File(out, "dogtag_db"));
    }

    private static void write(Serializable object, File file) throws IOException {
        // try-with-resources closes the stream even when writeObject throws, and closing flushes
        // the serialized bytes to the file.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
        }
    }
}
