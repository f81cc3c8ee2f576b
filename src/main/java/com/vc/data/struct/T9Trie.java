/*
 * Indexes objects under lowercase words in a character trie and finds them by T9 digit strings.
 * addT9Alphabet fills a per-digit symbol table. insert walks or grows the trie along a word, files
 * the object at the word's last node and caches that node by word. retrieve expands each digit
 * into its symbols, follows every matching branch at once, and collects objects from the surviving
 * nodes and their subtrees. Until an alphabet is added, digits map to no symbols and match
 * nothing; clearTree drops words but keeps the alphabet, and clearAll drops both.
 */
package com.vc.data.struct;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class T9Trie<E extends T9Trie.T9SearchableObject>
{
    /**
     * One symbol slot per key 0-9; a digit's value indexes mDigitSymbols directly.
     */
    private static final int DIGIT_COUNT = 10;

    private T9Trie<E>.Node mRootNode;
    private String[] mDigitSymbols;
    /**
     * Maps each inserted lowercase word to its end node, so a repeated insert skips the walk and
     * getObjectsFromCache answers with one lookup.
     */
    private Map<String, T9Trie<E>.Node> mNodesCache;

    public T9Trie()
    {
        mRootNode = new Node();
        mDigitSymbols = new String[DIGIT_COUNT];
        mNodesCache = new HashMap<String, T9Trie<E>.Node>();
    }


    /**
     * Splits t9alphabet with delimiter as a regular expression (String.split), and piece i goes to
     * digit i. Pieces past ten are ignored, and split drops trailing empty pieces. Example:
     * ",,abc,def" with "," gives digit 2 "abc" and digit 3 "def"; a later call with ",,xyz" makes
     * digit 2 "abcxyz".
     */
    public void addT9Alphabet(String t9alphabet, String delimiter)
    {
        String[] t9symbolsArray = t9alphabet.split(delimiter);

        for (int i = 0; i < mDigitSymbols.length; ++i)
        {
            if (i < t9symbolsArray.length)
            {
                // Symbols of several alphabets accumulate for the same digit
                String prevDigitStr = mDigitSymbols[i];
                prevDigitStr = null == prevDigitStr ? "" : prevDigitStr;
                String newDigitStr = t9symbolsArray[i];
                newDigitStr = null == newDigitStr ? "" : newDigitStr;

                // Trimmed and lowercased so stray spaces don't become symbols and letters match
                // the lowercased words stored by insert.
                mDigitSymbols[i] = prevDigitStr + newDigitStr.trim().toLowerCase();
            }
        }
    }
    
    /**
     * Null words are ignored, and lowercasing makes "Bob" and "bob" share a node. An empty word
     * files the object on the root, which retrieve never collects. Inserting the same object twice
     * stores it twice, though retrieve lists it once.
     */
    public void insert(String word, E nodeObject)
    {
        if (null == word)
            return;

        word = word.toLowerCase();
        T9Trie<E>.Node currentNode = mNodesCache.get(word);
        if (null == currentNode)
        {
            currentNode = mRootNode;
            for (int i = 0; i < word.length(); ++i)
            {
                char symbol = word.charAt(i);
                T9Trie<E>.Node childNode = currentNode.getChildByCharacter(symbol);
                // Missing children are created on the way down, so afterwards every prefix of the
                // word has a node.
                currentNode = null == childNode ? currentNode.addChild(symbol) : childNode;
            }

            mNodesCache.put(word, currentNode);
        }

        currentNode.addNodeObject(nodeObject);
    }

    /**
     * Breadth-first walk: each digit replaces the frontier with the children matching that digit's
     * symbols. Objects are then gathered from every surviving node and all nodes below it, so "23"
     * finds a word matching the pair and also longer words starting with it.
     */
    public List<E> retrieve(String digits)
    {
        List<T9Trie<E>.NodeWrapper> nodeObjects = new ArrayList<T9Trie<E>.NodeWrapper>();
        List<E> result = new LinkedList<E>();
        List<E> tempList = new ArrayList<E>();
        // The root is seeded before the null check; for null or "" the empty result is returned
        // without walking.
        nodeObjects.add(new NodeWrapper("", mRootNode));

        if (null == digits || digits.equals(""))
            return result;

        for (int i = 0; i < digits.length(); ++i)
        {
            String digitSymbols = getSymbolsForDigit(digits.charAt(i));
            // The size is fixed first so children appended in this pass aren't expanded again for
            // the same digit; removing from the front leaves only this digit's matches.
            int queueSize = nodeObjects.size();
            for (int q = 0; q < queueSize; ++q)
            {
                T9Trie<E>.NodeWrapper currentNode = nodeObjects.remove(0);
                // A node without children can't match another digit, so it drops out even if a
                // word ends there.
                if (!currentNode.node.hasChildren())
                    continue;

                for (int j = 0; j < digitSymbols.length(); ++j)
                {
                    T9Trie<E>.Node childNode = currentNode.node.getChildByCharacter(digitSymbols.charAt(j));
                    if (null != childNode)
                    {
                        // The pattern holds the letters actually matched: digits "23" over words
                        // "ad" and "be" give patterns "ad" and "be".
                        String searchPattern = currentNode.searchPattern + digitSymbols.charAt(j);
                        nodeObjects.add(new NodeWrapper(searchPattern, childNode));
                    }
                }
            }
        }

        for (T9Trie<E>.NodeWrapper node : nodeObjects)
            getLeafObjects(node, result, tempList);

        return result;
    }

    public void clearTree()
    {
        mNodesCache.clear();
        mRootNode = new Node();
    }

    public void clearAll()
    {
        mDigitSymbols = new String[DIGIT_COUNT];
        clearTree();
    }

    /**
     * Exact lookup: unlike insert, the word isn't lowercased, so callers pass lowercase. Returns
     * null for unknown words, otherwise the node's own list, so changing it changes the trie.
     */
    public List<E> getObjectsFromCache(String word)
    {
        T9Trie<E>.Node node = mNodesCache.get(word);
        if (null != node)
            return node.getNodeObjects();

        return null;
    }

    private void getLeafObjects(T9Trie<E>.NodeWrapper wrapper, List<E> resultList, List<E> tempList)
    {
        getLeafObjects(wrapper.searchPattern, wrapper.node, resultList, tempList);
    }

    /**
     * Depth-first. Every object in the subtree gets the pattern of the frontier node it was
     * reached from, not its whole word: "adam" found by "23" gets "ad". tempList dedups by equals
     * across all frontier nodes, so an object reached twice appears once and keeps the first
     * pattern.
     */
    private void getLeafObjects(String searchPattern, T9Trie<E>.Node subNode, List<E> resultList, List<E> tempList)
    {
        if (null == subNode)
            return;

        // The node's own objects come first: a word ends here even when longer words go on.
        List<E> nodeObjects = subNode.getNodeObjects();
        for (E obj : nodeObjects)
        {
            if (!tempList.contains(obj))
            {
                obj.setSearchPattern(searchPattern);
                resultList.add(obj);
                tempList.add(obj);
            }
        }

        // Then the objects of its children
        SparseArray<T9Trie<E>.Node> children = subNode.getChildren();
        // SparseArray keeps keys sorted, so children are visited in ascending character code.
        int size = children.size();

        for (int i = 0; i < size; ++i)
            getLeafObjects(searchPattern, children.valueAt(i), resultList, tempList);
    }

    /**
     * Maps '0'-'9' to that key's symbols, or "" when unset. Any other character fails parseByte
     * and is used literally, so retrieve("a3") matches the letter 'a' and then digit 3's symbols;
     * a whitespace character becomes "" and empties the frontier.
     */
    private String getSymbolsForDigit(char digit)
    {
        try
        {
            byte digitByte = Byte.parseByte(digit + "");
            if (digitByte >= mDigitSymbols.length)
                return "";

            return null == mDigitSymbols[digitByte] ? "" : mDigitSymbols[digitByte];
        }
        catch (NumberFormatException e)
        {
            // Maybe a character was passed
            return Character.toString(digit).trim();
        }
    }

    @Override
    public String toString()
    {
        return mRootNode.toString();
    }

    private class Node
    {
        /**
         * Keyed by each child's character code.
         */
        private SparseArray<T9Trie<E>.Node> mChildren;
        private List<E> mNodeObjects;

        public Node()
        {
            mChildren = new SparseArray<T9Trie<E>.Node>();
            mNodeObjects = new ArrayList<E>();
        }

        public T9Trie<E>.Node getChildByCharacter(char character)
        {
            return mChildren.get(character);
        }

        public T9Trie<E>.Node addChild(char character)
        {
            T9Trie<E>.Node newChild = new Node();
            mChildren.put(character, newChild);
            return newChild;
        }

        public boolean hasChildren()
        {
            return mChildren.size() > 0;
        }

        public boolean addNodeObject(E nodeObject)
        {
            return mNodeObjects.add(nodeObject);
        }

        public List<E> getNodeObjects()
        {
            return mNodeObjects;
        }

        public SparseArray<T9Trie<E>.Node> getChildren()
        {
            return mChildren;
        }

    }

    /**
     * Pairs a frontier node with the letters matched to reach it.
     */
    private class NodeWrapper
    {
        public String searchPattern;
        public T9Trie<E>.Node node;

        public NodeWrapper(String searchPattern, T9Trie<E>.Node node)
        {
            this.searchPattern = searchPattern;
            this.node = node;
        }
    }

    /**
     * retrieve overwrites an object's search pattern with the letters it was matched by.
     */
    public interface T9SearchableObject
    {
        public void setSearchPattern(String searchPattern);
        public String getSearchPattern();
    }
}
