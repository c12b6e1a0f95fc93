/*
 * Exercises SystemHistory merging and lookup by cycle, and CsvReader's mapping of annotated CpuRow
 * columns; rows are compared by their toString text joined with bars.
 */
package oracle.wlm.servercommon.datacollection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import oracle.wlm.servercommon.exceptions.WLMUncheckedInternalErrorException;

class DataCollectionTest
{
  private static final String T1 = "2024-01-01T10:00:00Z";
  private static final String T2 = "2024-01-01T10:00:30Z";
  private static final String T3 = "2024-01-01T10:01:00Z";

  private static String text(List<CpuRow> rows)
  {
    return rows.stream().map(CpuRow::toString).collect(Collectors.joining("|"));
  }

  @Test
  void systemHistoryKeepsRowsInCycleOrder()
  {
    SystemHistory early = new SystemHistoryImpl().addRows(CpuRow.class,
        Arrays.asList(new CpuRow(T1, "n1", 10), new CpuRow(T1, "n2", 20)));
    SystemHistory late = new SystemHistoryImpl().addRows(CpuRow.class,
        Collections.singletonList(new CpuRow(T3, "n1", 30)));
    // Merging the later history with the earlier one gives all three rows, with T1 as the oldest
    // cycle and T3 as the newest.
    SystemHistory all = late.merge(early);
    assertEquals(3, all.getRows(CpuRow.class).size());
    assertEquals(CycleId.parse(T1), all.getOldestInstant());
    assertEquals(CycleId.parse(T3), all.getNewestInstant());
    // No row at T2: the rows of the last earlier cycle stand for it.
    assertEquals(text(early.getRows(CpuRow.class)), text(all.getRows(CpuRow.class, CycleId.parse(T2))));
    assertEquals(text(all.getRows(CpuRow.class)),
        text(all.subset(CycleId.parse(T1), CycleId.parse(T3)).getRows(CpuRow.class)));
    assertTrue(all.getInstant(CycleId.parse(T3)).isInstant());
    assertEquals("2024-01-01T10:01:00Z n1 30.0", text(all.mostRecent().getRows(CpuRow.class)));
    // Merging late again must fail with an internal error, because all already holds late's T3
    // rows.
    assertThrows(WLMUncheckedInternalErrorException.class, () -> all.merge(late));
  }

  @Test
  void csvReaderReadsAnnotatedRows() throws Exception
  {
    Path dir = Files.createDirectories(Paths.get("target", "csv"));
    // The header order differs from the column positions, spaces follow the commas and a blank
    // line separates the rows; the reader still yields two rows in file order and reads 7 as 7.0.
    Files.writeString(dir.resolve("cpu.csv"), "host, cycle, cpu\nn1, " + T1 + ", 12.5\n\nn2, " + T2 + ", 7\n");
    CsvReader<CpuRow> reader = new CsvReader<>(CpuRow.class, dir.toFile());
    assertEquals("2024-01-01T10:00:00Z n1 12.5|2024-01-01T10:00:30Z n2 7.0", text(reader.readAll()));
    reader.close();
    // A header without the cpu column is refused when the reader is built.
    Files.writeString(dir.resolve("cpu.csv"), "host,cycle\nn1," + T1 + "\n");
    assertThrows(IllegalArgumentException.class, () -> new CsvReader<>(CpuRow.class, dir.toFile()));
    // An unparsable cycle value gets past construction but fails on read.
    Files.writeString(dir.resolve("cpu.csv"), "host,cycle,cpu\nn1,yesterday,1\n");
    CsvReader<CpuRow> bad = new CsvReader<>(CpuRow.class, new File(dir.toString()));
    assertThrows(IllegalArgumentException.class, bad::read);
  }
}
