/*
 * Stand-in for the distributed file system client, bound to a store, a DFS path and a cluster
 * (and maybe a block). The blocks live in the local data folder (see LocalDFS): a block is a
 * folder blk_<number> somewhere under <data dir>/<cluster>/<store>/<dfs path>, its files are the
 * files of that folder, and java.nio.file does the work. A write goes to the client's block, or
 * to a new block on the client's first write when it has none; it becomes visible when its
 * stream is closed. Files are kept as written (the gzip flag of a write changes nothing that a
 * reader sees).
 */
package com.adventnet.zoho.search.fs.handler;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.json.JSONObject;

import com.adventnet.zoho.search.fs.exception.FSException;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.zoho.conf.Configuration;

public class FSClient {

	private static final Logger LOGGER = Logger.getLogger(FSClient.class.getName());

	private static final String BLOCK_PREFIX = "blk_";

	private final String cluster;

	private final String storeName;

	private final String dfsPath;

	private final Path dfsDir;

	private String blockId;

	public FSClient(String cluster, String storeName, String dfsPath, String blockId) {
		this.cluster = cluster;
		this.storeName = storeName;
		this.dfsPath = trimSlashes(dfsPath);
		this.dfsDir = resolve(LocalDFS.getDataDir().toPath().resolve(cluster).resolve(String.valueOf(storeName)), this.dfsPath);
		this.blockId = LocalDFS.getBlockNumber(blockId) == null ? null : blockId;
	}

	public String getBlockId() {
		return blockId;
	}

	public void close() {
		// nothing is held open between calls
	}

	public List<BlockInfo> getBlockList(boolean recursive) throws FSException {
		List<BlockInfo> blocks = new ArrayList<>();
		if (Files.isDirectory(dfsDir)) {
			try (Stream<Path> paths = recursive ? Files.walk(dfsDir) : Files.list(dfsDir)) {
				paths.filter(path -> Files.isDirectory(path) && isBlockDir(path)).forEach(path -> blocks.add(toBlockInfo(path)));
			} catch (IOException e) {
				throw new FSException("Unable to list the blocks of " + dfsDir, e);
			}
		}
		blocks.sort(Comparator.comparingLong(BlockInfo::getCreatedTime));
		return blocks;
	}

	/**
	 * The newest block directly under the given path, or null when it has none.
	 */
	public BlockInfo getLatestBlock(String path) throws FSException {
		Path latest = getLatestBlockDir(resolve(dfsDir, path));
		return latest == null ? null : toBlockInfo(latest);
	}

	public BlockInfo getBlockDetails(String path, String blockId) throws FSException {
		return toBlockInfo(getBlockDir(blockId));
	}

	/**
	 * Hands out the block a new file of the given path goes to: the newest block of the file's
	 * folder while it is smaller than search.dfs.block.max.size bytes (default 256 MB), else a new
	 * one. The file is made empty at once; completeFileWrite keeps it, abandonFileWrite drops it.
	 */
	public BlockInfo getBlockForWrite(String filePath) throws FSException {
		Path folder = resolve(dfsDir, getParent(filePath));
		Path block = getLatestBlockDir(folder);
		long maxSize = Long.parseLong(Configuration.getString("search.dfs.block.max.size", "268435456"));
		try {
			if (block == null || getSize(block) >= maxSize) {
				block = createBlockDir(folder);
			}
			Files.write(block.resolve(getName(filePath)), new byte[0]);
		} catch (IOException e) {
			throw new FSException("Unable to get a block for " + filePath, e);
		}
		BlockInfo blockInfo = toBlockInfo(block);
		blockId = blockInfo.getBlockId();
		return blockInfo;
	}

	public void completeFileWrite(String filePath, String blockId) throws FSException {
		if (!Files.exists(getBlockDir(blockId).resolve(getName(filePath)))) {
			throw new FSException("No file " + filePath + " in block " + blockId);
		}
	}

	public void abandonFileWrite(String filePath) throws FSException {
		abandonFileWrite(filePath, blockId);
	}

	public void abandonFileWrite(String filePath, String blockId) throws FSException {
		if (LocalDFS.getBlockNumber(blockId) == null) {
			return;
		}
		deleteFiles(Collections.singletonList(getName(filePath)), blockId, true);
	}

	/**
	 * Opens a file for writing. The parameters are the JSON of DFSUtil.getDFSClientWriteParmas:
	 * filePath and overwrite are used; one copy is kept whatever replicationCount says.
	 */
	public OutputStream write(JSONObject params) throws FSException {
		String filePath = params.getString("filePath");
		boolean overwrite = params.optBoolean("overwrite", false);
		try {
			Path block;
			if (blockId == null) {
				block = createBlockDir(resolve(dfsDir, getParent(filePath)));
				blockId = toBlockInfo(block).getBlockId();
			} else {
				block = findBlockDir(blockId);
				if (block == null) {
					block = resolve(dfsDir, getParent(filePath)).resolve(BLOCK_PREFIX + LocalDFS.getBlockNumber(blockId));
					Files.createDirectories(block);
				}
			}
			Path target = block.resolve(getName(filePath));
			if (!overwrite && Files.exists(target)) {
				throw new FSException("File " + filePath + " already exists in block " + blockId);
			}
			Path temp = Files.createTempFile(block.getParent(), ".write-", ".tmp");
			return new FilterOutputStream(Files.newOutputStream(temp)) {
				private boolean closed;

				@Override
				public void write(byte[] bytes, int offset, int length) throws IOException {
					out.write(bytes, offset, length);
				}

				@Override
				public void close() throws IOException {
					if (!closed) {
						closed = true;
						super.close();
						Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
					}
				}
			};
		} catch (IOException e) {
			throw new FSException("Unable to write " + filePath + " in " + dfsDir, e);
		}
	}

	public InputStream read(String fileName, String blockId, boolean verifyChecksum, boolean isGzip) throws FSException {
		Path file = getBlockDir(blockId).resolve(getName(fileName));
		try {
			return Files.newInputStream(file);
		} catch (NoSuchFileException e) {
			throw new FSException("No file " + fileName + " in block " + blockId, e);
		} catch (IOException e) {
			throw new FSException("Unable to read " + fileName + " in block " + blockId, e);
		}
	}

	public void readFullBlock(String path, String blockId, String regex, FSBlockReader blockReader, boolean isGzip) throws FSException {
		for (String fileName : listFilesOfBlock(path, blockId, regex)) {
			try (InputStream in = read(fileName, blockId, false, isGzip)) {
				blockReader.consumeBytes(in, fileName);
			} catch (IOException e) {
				throw new FSException("Unable to read " + fileName + " of block " + blockId, e);
			}
		}
	}

	/**
	 * Names of the files of the block, in name order, that match the regular expression (all
	 * when it is empty).
	 */
	public String[] listFilesOfBlock(String path, String blockId, String regex) throws FSException {
		Path block = getBlockDir(blockId);
		Pattern pattern = regex == null || regex.isEmpty() ? null : Pattern.compile(regex);
		List<String> names = new ArrayList<>();
		try (DirectoryStream<Path> files = Files.newDirectoryStream(block)) {
			for (Path file : files) {
				String name = file.getFileName().toString();
				if (Files.isRegularFile(file) && (pattern == null || pattern.matcher(name).matches())) {
					names.add(name);
				}
			}
		} catch (IOException e) {
			throw new FSException("Unable to list block " + blockId, e);
		}
		Collections.sort(names);
		return names.toArray(new String[0]);
	}

	/**
	 * The files of the block at the given path (relative to the client's DFS path), or null when
	 * there is no such block.
	 */
	public List<BlockInfo> list(String path) throws FSException {
		Path block = resolve(dfsDir, path);
		if (!Files.isDirectory(block)) {
			return null;
		}
		BlockInfo blockInfo = toBlockInfo(block);
		List<BlockInfo> files = new ArrayList<>();
		try (DirectoryStream<Path> entries = Files.newDirectoryStream(block)) {
			for (Path file : entries) {
				if (Files.isRegularFile(file)) {
					files.add(new BlockInfo(blockInfo.getBlockId(), blockInfo.getAbsolutePath() + "/" + file.getFileName(), blockInfo.getPath() + "/" + file.getFileName(),
							file.getFileName().toString(), blockInfo.getLocations(), blockInfo.getReplication(), Files.size(file), Files.getLastModifiedTime(file).toMillis()));
				}
			}
		} catch (IOException e) {
			throw new FSException("Unable to list " + path, e);
		}
		return files;
	}

	/**
	 * Deletes one file of the block; the block goes too when it is left empty and
	 * deleteBlockIfEmpty is set. False when the file was not there.
	 */
	public boolean delete(String fileName, String blockId, boolean deleteBlockIfEmpty) throws FSException {
		return deleteFiles(Collections.singletonList(fileName), blockId, deleteBlockIfEmpty);
	}

	public boolean delete(List fileNames, String blockId, boolean deleteBlockIfEmpty) throws FSException {
		return deleteFiles(fileNames, blockId, deleteBlockIfEmpty);
	}

	public void deleteFilesAndBlockIfEmpty(List fileNames, String blockId, boolean isInstant) throws FSException {
		deleteFiles(fileNames, blockId, true);
	}

	/**
	 * Deletes the block folder at the path (relative to the client's DFS path) with all it holds;
	 * one copy is kept here, so there is no other copy to delete. False when there was none.
	 */
	public boolean deleteDirectory(String path, boolean drDelete, boolean isInstant) throws FSException {
		Path folder = resolve(dfsDir, path);
		if (!Files.exists(folder) || folder.equals(dfsDir)) {
			return false;
		}
		try {
			deleteTree(folder);
			LOGGER.log(Level.FINE, "Deleted {0}", new Object[]{folder});
			return true;
		} catch (IOException e) {
			throw new FSException("Unable to delete " + path, e);
		}
	}

	public void rename(String fileName, String blockId, String newFileName) throws FSException {
		Path block = getBlockDir(blockId);
		try {
			Files.move(block.resolve(getName(fileName)), block.resolve(getName(newFileName)), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			throw new FSException("Unable to rename " + fileName + " to " + newFileName + " in block " + blockId, e);
		}
	}

	/**
	 * Moves the block at the source path (relative to the client's DFS path) under the folder
	 * "/<store>/<dfs path>", keeping its relative path. False when there is no such block.
	 */
	public boolean renameLookup(String sourcePath, String targetFolder) throws FSException {
		Path source = resolve(dfsDir, sourcePath);
		if (!Files.isDirectory(source) || !isBlockDir(source)) {
			return false;
		}
		Path target = resolve(resolve(LocalDFS.getDataDir().toPath().resolve(cluster), targetFolder), trimSlashes(sourcePath));
		try {
			Files.createDirectories(target.getParent());
			Files.move(source, target, StandardCopyOption.ATOMIC_MOVE);
			return true;
		} catch (IOException e) {
			throw new FSException("Unable to move " + sourcePath + " to " + targetFolder, e);
		}
	}

	public void setHighPriorityForReplication(String blockId) {
		LOGGER.log(Level.FINE, "Block {0} has its one copy on this machine, nothing to replicate", new Object[]{blockId});
	}

	private boolean deleteFiles(List fileNames, String blockId, boolean deleteBlockIfEmpty) throws FSException {
		Path block = findBlockDir(blockId);
		if (block == null) {
			return false;
		}
		boolean deleted = true;
		try {
			for (Object fileName : fileNames) {
				deleted &= Files.deleteIfExists(block.resolve(getName(String.valueOf(fileName))));
			}
			if (deleteBlockIfEmpty) {
				try (DirectoryStream<Path> entries = Files.newDirectoryStream(block)) {
					if (!entries.iterator().hasNext()) {
						Files.delete(block);
					}
				}
			}
		} catch (IOException e) {
			throw new FSException("Unable to delete files of block " + blockId, e);
		}
		return deleted;
	}

	private Path getBlockDir(String blockId) throws FSException {
		Path block = findBlockDir(blockId);
		if (block == null) {
			throw new FSException("No block " + blockId + " under " + storeName + "/" + dfsPath);
		}
		return block;
	}

	/**
	 * The folder of the block: directly under the client's DFS path or deeper in it.
	 */
	private Path findBlockDir(String blockId) throws FSException {
		String number = LocalDFS.getBlockNumber(blockId);
		if (number == null) {
			return null;
		}
		String name = BLOCK_PREFIX + number;
		Path direct = dfsDir.resolve(name);
		if (Files.isDirectory(direct)) {
			return direct;
		}
		if (!Files.isDirectory(dfsDir)) {
			return null;
		}
		try (Stream<Path> paths = Files.walk(dfsDir)) {
			return paths.filter(path -> Files.isDirectory(path) && path.getFileName().toString().equals(name)).findFirst().orElse(null);
		} catch (IOException e) {
			throw new FSException("Unable to find block " + blockId, e);
		}
	}

	private Path getLatestBlockDir(Path folder) throws FSException {
		if (!Files.isDirectory(folder)) {
			return null;
		}
		try (Stream<Path> paths = Files.list(folder)) {
			return paths.filter(path -> Files.isDirectory(path) && isBlockDir(path))
					.max(Comparator.comparingLong(path -> LocalDFS.getCreatedTime(path.getFileName().toString().substring(BLOCK_PREFIX.length())))).orElse(null);
		} catch (IOException e) {
			throw new FSException("Unable to list " + folder, e);
		}
	}

	private Path createBlockDir(Path folder) throws IOException {
		Path block;
		do {
			block = folder.resolve(BLOCK_PREFIX + LocalDFS.newBlockNumber());
		} while (Files.exists(block));
		Files.createDirectories(block);
		return block;
	}

	private BlockInfo toBlockInfo(Path block) {
		String number = block.getFileName().toString().substring(BLOCK_PREFIX.length());
		String relative = dfsDir.relativize(block).toString().replace(File.separatorChar, '/');
		String absolute = "/" + storeName + (dfsPath.isEmpty() ? "" : "/" + dfsPath) + "/" + relative;
		long size = 0;
		try {
			size = getSize(block);
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "Unable to read the size of {0}", new Object[]{block});
		}
		String blockId = cluster + ":" + number;
		// A listing names each block by its id, as the callers read getFileName().
		return new BlockInfo(blockId, absolute, relative, blockId, new String[]{LocalDFS.getDataNodeAddress()}, LocalDFS.getReplication(),
				size, LocalDFS.getCreatedTime(number));
	}

	private static long getSize(Path folder) throws IOException {
		try (Stream<Path> paths = Files.walk(folder)) {
			return paths.filter(Files::isRegularFile).mapToLong(path -> path.toFile().length()).sum();
		}
	}

	private static boolean isBlockDir(Path path) {
		String name = path.getFileName().toString();
		return name.startsWith(BLOCK_PREFIX) && name.length() > BLOCK_PREFIX.length();
	}

	private static void deleteTree(Path folder) throws IOException {
		try (Stream<Path> paths = Files.walk(folder)) {
			for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
				Files.deleteIfExists(path);
			}
		}
	}

	/**
	 * base/path, refusing a path that would leave base.
	 */
	private static Path resolve(Path base, String path) {
		Path resolved = base.resolve(trimSlashes(path)).normalize();
		if (!resolved.startsWith(base.normalize())) {
			throw new IllegalArgumentException("Path " + path + " leaves " + base);
		}
		return resolved;
	}

	private static String trimSlashes(String path) {
		String trimmed = path == null ? "" : path.trim();
		while (trimmed.startsWith("/")) {
			trimmed = trimmed.substring(1);
		}
		while (trimmed.endsWith("/")) {
			trimmed = trimmed.substring(0, trimmed.length() - 1);
		}
		return trimmed;
	}

	private static String getParent(String filePath) {
		String path = trimSlashes(filePath);
		return path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "";
	}

	private static String getName(String filePath) {
		String path = trimSlashes(filePath);
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
