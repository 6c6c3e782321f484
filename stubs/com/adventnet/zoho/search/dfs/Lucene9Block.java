/*
 * Part of the stand-in for the DFS data node's Lucene 9 handlers: where a block's indexes live
 * and how they are opened. A block "<cluster>:<number>" is the folder blk_<number> under
 * <data dir>/<cluster> that the fs stand-in lays out (see fs.handler.LocalDFS); its live Lucene
 * index is the sub-folder "index", and the working copies the program names are sibling
 * sub-folders ("tempDirectory", "newDirectory", "splitIndex/split_<n>"). Writes to one index
 * are serialised, each runs in its own IndexWriter and is committed (or rolled back when it
 * fails); searches share one ReaderManager per index. Lucene 9 (FSDirectory) does the work.
 */
package com.adventnet.zoho.search.dfs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.ReaderManager;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

import com.adventnet.zoho.search.fs.exception.FSException;
import com.adventnet.zoho.search.fs.handler.LocalDFS;
import com.adventnet.zoho.search.fs.object.BlockInfo;

final class Lucene9Block {

	private static final Logger LOGGER = Logger.getLogger(Lucene9Block.class.getName());

	static final String LIVE_INDEX = "index";

	static final String TEMP_INDEX = "tempDirectory";

	static final String NEW_INDEX = "newDirectory";

	private static final Map<String, Path> BLOCK_DIRS = new ConcurrentHashMap<>();

	private static final Map<Path, Object> LOCKS = new ConcurrentHashMap<>();

	private static final Map<Path, ReaderManager> READERS = new ConcurrentHashMap<>();

	interface WriteTask<T> {
		T run(IndexWriter writer, Lucene9Fields fields) throws Exception;
	}

	interface ReadTask<T> {
		T run(DirectoryReader reader, Lucene9Fields fields) throws Exception;
	}

	private Lucene9Block() {
	}

	static Path getBlockDir(BlockInfo blockInfo) throws FSException {
		if (blockInfo == null) {
			throw new FSException("The request names no block");
		}
		return getBlockDir(blockInfo.getBlockId());
	}

	/**
	 * The folder of the block "<cluster>:<number>", found under the cluster's folder (a block
	 * moves when the program renames its path, so a remembered folder is checked first).
	 */
	static Path getBlockDir(String blockId) throws FSException {
		Path known = BLOCK_DIRS.get(blockId);
		if (known != null && Files.isDirectory(known)) {
			return known;
		}
		String cluster = LocalDFS.getClusterOfBlock(blockId);
		Path root = cluster == null ? LocalDFS.getDataDir().toPath() : LocalDFS.getDataDir().toPath().resolve(cluster);
		String name = "blk_" + LocalDFS.getBlockNumber(blockId);
		if (Files.isDirectory(root)) {
			Path[] found = new Path[1];
			try {
				Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
					@Override
					public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attributes) {
						found[0] = dir.getFileName().toString().equals(name) ? dir : null;
						return found[0] != null ? FileVisitResult.TERMINATE : FileVisitResult.CONTINUE;
					}

					// A folder that another request renames or deletes meanwhile (a copy's "*.copying") is passed over.
					@Override
					public FileVisitResult visitFileFailed(Path file, IOException e) {
						return FileVisitResult.CONTINUE;
					}

					@Override
					public FileVisitResult postVisitDirectory(Path dir, IOException e) {
						return FileVisitResult.CONTINUE;
					}
				});
			} catch (IOException e) {
				throw new FSException("Unable to look for block " + blockId, e);
			}
			if (found[0] != null) {
				BLOCK_DIRS.put(blockId, found[0]);
				return found[0];
			}
		}
		throw new FSException("No block " + blockId + " on this data node", 182);
	}

	static boolean hasIndex(Path indexDir) throws IOException {
		if (!Files.isDirectory(indexDir)) {
			return false;
		}
		try (Directory directory = FSDirectory.open(indexDir)) {
			return DirectoryReader.indexExists(directory);
		}
	}

	/**
	 * Runs the task in an IndexWriter on the index (made when missing) and commits it with the
	 * field kinds the task recorded. Writes to one index run one at a time.
	 */
	static <T> T write(Path indexDir, WriteTask<T> task) throws Exception {
		synchronized (getLock(indexDir)) {
			Files.createDirectories(indexDir);
			try (Directory directory = FSDirectory.open(indexDir)) {
				Lucene9Fields fields = Lucene9Fields.load(directory);
				IndexWriterConfig config = new IndexWriterConfig(fields.getAnalyzer());
				config.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
				config.setCommitOnClose(false);
				try (IndexWriter writer = new IndexWriter(directory, config)) {
					try {
						T result = task.run(writer, fields);
						writer.setLiveCommitData(fields.getCommitData().entrySet());
						writer.commit();
						return result;
					} catch (Exception e) {
						writer.rollback();
						throw e;
					}
				}
			}
		}
	}

	/**
	 * Runs the task on a current reader of the index; null when the index does not exist.
	 */
	static <T> T read(Path indexDir, ReadTask<T> task) throws Exception {
		Path key = indexDir.toAbsolutePath().normalize();
		ReaderManager manager = READERS.get(key);
		if (manager != null && !Files.isDirectory(key)) {
			release(key);
			manager = null;
		}
		if (manager == null) {
			if (!hasIndex(key)) {
				return null;
			}
			synchronized (getLock(key)) {
				manager = READERS.get(key);
				if (manager == null) {
					manager = new ReaderManager(FSDirectory.open(key));
					READERS.put(key, manager);
				}
			}
		}
		manager.maybeRefresh();
		DirectoryReader reader = manager.acquire();
		try {
			return task.run(reader, Lucene9Fields.load(reader));
		} finally {
			manager.release(reader);
		}
	}

	/**
	 * Closes the shared reader of the index, before its folder is replaced or deleted.
	 */
	static void release(Path indexDir) {
		ReaderManager manager = READERS.remove(indexDir.toAbsolutePath().normalize());
		if (manager != null) {
			try {
				manager.close();
			} catch (IOException e) {
				LOGGER.log(Level.WARNING, "Unable to close the reader of {0}", new Object[]{indexDir});
			}
		}
	}

	/**
	 * Closes the shared readers of every index under the folder.
	 */
	static void releaseAll(Path folder) {
		Path prefix = folder.toAbsolutePath().normalize();
		for (Path indexDir : READERS.keySet()) {
			if (indexDir.startsWith(prefix)) {
				release(indexDir);
			}
		}
	}

	static Object getLock(Path indexDir) {
		return LOCKS.computeIfAbsent(indexDir.toAbsolutePath().normalize(), path -> new Object());
	}

	static void deleteTree(Path folder) throws IOException {
		if (!Files.exists(folder)) {
			return;
		}
		releaseAll(folder);
		try (Stream<Path> paths = Files.walk(folder)) {
			for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
				Files.deleteIfExists(path);
			}
		}
	}

	/**
	 * Copies the files of the index folder into a fresh folder "to" (replacing it).
	 */
	static void copyIndex(Path from, Path to) throws IOException {
		synchronized (getLock(from)) {
			Path temp = to.resolveSibling(to.getFileName() + ".copying");
			deleteTree(temp);
			Files.createDirectories(temp);
			try (Stream<Path> files = Files.list(from)) {
				for (Path file : (Iterable<Path>) files::iterator) {
					if (Files.isRegularFile(file) && !file.getFileName().toString().equals(IndexWriter.WRITE_LOCK_NAME)) {
						Files.copy(file, temp.resolve(file.getFileName()));
					}
				}
			}
			replace(temp, to);
		}
	}

	/**
	 * Moves the folder "from" into the place of "to".
	 */
	static void replace(Path from, Path to) throws IOException {
		synchronized (getLock(to)) {
			deleteTree(to);
			Files.createDirectories(to.getParent());
			Files.move(from, to, StandardCopyOption.ATOMIC_MOVE);
		}
	}

	static void zip(Path indexDir, OutputStream out) throws IOException {
		synchronized (getLock(indexDir)) {
			ZipOutputStream zip = new ZipOutputStream(out);
			try (Stream<Path> files = Files.list(indexDir)) {
				for (Path file : (Iterable<Path>) files::iterator) {
					if (Files.isRegularFile(file) && !file.getFileName().toString().equals(IndexWriter.WRITE_LOCK_NAME)) {
						zip.putNextEntry(new ZipEntry(file.getFileName().toString()));
						Files.copy(file, zip);
						zip.closeEntry();
					}
				}
			}
			zip.finish();
		}
	}

	static void unzip(InputStream in, Path folder) throws IOException {
		ZipInputStream zip = new ZipInputStream(in);
		Files.createDirectories(folder);
		for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
			Path file = folder.resolve(entry.getName()).normalize();
			if (!file.startsWith(folder) || entry.isDirectory()) {
				continue;
			}
			Files.copy(zip, file, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	static long getSize(Path folder) throws IOException {
		if (!Files.isDirectory(folder)) {
			return 0;
		}
		try (Stream<Path> paths = Files.walk(folder)) {
			return paths.filter(Files::isRegularFile).mapToLong(path -> path.toFile().length()).sum();
		}
	}

	static long getFileCount(Path folder) throws IOException {
		if (!Files.isDirectory(folder)) {
			return 0;
		}
		try (Stream<Path> paths = Files.walk(folder)) {
			return paths.filter(Files::isRegularFile).count();
		}
	}
}
