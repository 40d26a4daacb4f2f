/*
 * Rewrites SQL text with JSqlParser so that chosen columns are encrypted or decrypted inside the
 * database by the SQL functions AES_ENCRYPT and AES_DECRYPT. For a SELECT, applyDecryptToQuery
 * walks the first statement's plain select body in three passes: select list, then WHERE, then
 * ORDER BY. Each matching operand is wrapped in CAST(AES_DECRYPT(UNHEX(...), key) AS type). The
 * select-list pass fills an alias map that the two later passes read, so their order matters. For
 * INSERT and UPDATE, applyEncryptToInsertOrUpdate wraps values bound to listed columns in
 * HEX(AES_ENCRYPT(..., key)). The key comes from Aes.getKey and is embedded as a quoted literal,
 * and the changed tree is printed back to SQL.
 */
package com.drarenor.app.dao.dbutils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.ItemsListVisitor;
import net.sf.jsqlparser.expression.operators.relational.MultiExpressionList;
import net.sf.jsqlparser.expression.operators.relational.NamedExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.Statements;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SelectItemVisitor;
import net.sf.jsqlparser.statement.select.SelectVisitor;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.statement.select.WithItem;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.update.UpdateSet;
import net.sf.jsqlparser.statement.values.ValuesStatement;

import org.apache.commons.lang3.StringUtils;

/**
 * Stateless helper with only static methods, so it holds no state between calls and needs no
 * instance.
 */
public class SqlColumnCryptoUtil {
    /**
     * 应用DecryptColumn加解密规则到SQL字符串
     */
    public static String applyDecryptToQuery(String sql, Map<String, DecryptColumnType> currentDecryptColumnMap
            , boolean usePrivateCryptoKey, boolean forceSelectDecryptColumnAlias) throws JSQLParserException, NoSuchAlgorithmException, UnsupportedEncodingException
    {
        // Only the first parsed statement is rewritten and returned, so any later statements in
        // the input text do not appear in the result.
        Statements statements = CCJSqlParserUtil.parseStatements(sql);
        Statement statement = statements.getStatements().get(0);
        // The input must begin with a SELECT statement; any other statement type fails this cast
        // with a ClassCastException.
        Select select = (Select) statement;
        // The key is fetched once and reused for every wrapped expression in this query.
        String key = Aes.getKey(usePrivateCryptoKey);
        // Maps a select-list column name (or expression text) to its alias, with "" meaning no
        // alias. When a name appears twice in the list, the later item overwrites the earlier one.
        Map<String, String> aliasMapping = new HashMap<>();

        SelectBody selectBody = select.getSelectBody();
        if (selectBody != null)
        {
            // Only a PlainSelect body is rewritten. Set operations, WITH items and VALUES bodies
            // reach the empty visitors below and are returned unchanged.
            selectBody.accept(new SelectVisitor()
            {
                @Override
                public void visit(PlainSelect plainSelect)
                {
                    List<SelectItem> selectItems = plainSelect.getSelectItems();

                    if (selectItems != null)
                    {
                        for (int i = 0; i < selectItems.size(); i++)
                        {
                            SelectItem selectItem = selectItems.get(i);

                            selectItem.accept(new SelectItemVisitor()
                            {
                                // SELECT * and t.* have no single expression to wrap, so columns
                                // selected this way are returned without decryption.
                                @Override
                                public void visit(AllColumns allColumns)
                                {
                                }

                                @Override
                                public void visit(AllTableColumns allTableColumns)
                                {
                                }

                                @Override
                                public void visit(SelectExpressionItem selectExpressionItem)
                                {
                                    Expression selectExpressionItemExpression = selectExpressionItem.getExpression();
                                    // For a Column this gives the bare column name with any table
                                    // qualifier dropped, so u.phone yields phone.
                                    String columnName = getColumnNameByExpression(selectExpressionItemExpression);
                                    // For non-column items such as COUNT(*), the full expression
                                    // text becomes the lookup key in both maps.
                                    if(columnName == null) columnName = selectExpressionItem.getExpression().toString();

                                    String aliasName = "";
                                    Alias alias = selectExpressionItem.getAlias();
                                    if(alias != null)
                                    {
                                        aliasName = selectExpressionItem.getAlias().getName();
                                        // The mapping is keyed by the bare name, so "u.phone AS p"
                                        // records phone -> p for the WHERE and ORDER BY passes.
                                        aliasMapping.put(columnName, aliasName);
                                    }
                                    else
                                    {
                                        aliasMapping.put(columnName, "");
                                    }

                                    // A direct name match wins over an alias match. With the map
                                    // {phone: CHAR}, the item u.phone becomes
                                    // CAST(AES_DECRYPT(UNHEX(u.phone), 'key') AS CHAR), using the
                                    // type's string form; the printed expression keeps its
                                    // qualifier.
                                    if (currentDecryptColumnMap.containsKey(columnName))
                                    {
                                        try
                                        {
                                            DecryptColumnType decryptColumnType = currentDecryptColumnMap.getOrDefault(columnName, DecryptColumnType.CHAR);
                                            Expression expression = selectExpressionItem.getExpression();
                                            String newExpressionString = String.format("CAST(AES_DECRYPT(UNHEX(%s), '%s') AS %s)", expression.toString(), key, decryptColumnType);
                                            Expression decryptExpression = CCJSqlParserUtil.parseExpression(newExpressionString);
                                            selectExpressionItem.setExpression(decryptExpression);

                                            // Without a forced alias, the result column would be
                                            // labelled with the printed CAST expression. Naming it
                                            // after the column (printed with AS) keeps the label
                                            // callers expect. An existing alias is never replaced.
                                            if(forceSelectDecryptColumnAlias && alias == null)
                                            {
                                                Alias forceAlias = new Alias(columnName, true);
                                                selectExpressionItem.setAlias(forceAlias);
                                            }
                                        }
                                        catch (JSQLParserException e)
                                        {
                                            throw new RuntimeException(e);
                                        }
                                    }
                                    else if(StringUtils.isNotBlank(aliasName) && currentDecryptColumnMap.containsKey(aliasName))
                                    {
                                        try
                                        {
                                            DecryptColumnType decryptColumnType = currentDecryptColumnMap.getOrDefault(aliasName, DecryptColumnType.CHAR);
                                            Expression expression = selectExpressionItem.getExpression();
                                            String newExpressionString = String.format("CAST(AES_DECRYPT(UNHEX(%s), '%s') AS %s)", expression.toString(), key, decryptColumnType);
                                            Expression decryptExpression = CCJSqlParserUtil.parseExpression(newExpressionString);
                                            selectExpressionItem.setExpression(decryptExpression);
                                        }
                                        catch (JSQLParserException e)
                                        {
                                            throw new RuntimeException(e);
                                        }
                                    }
                                }
                            });
                        }
                    }

                    Expression where = plainSelect.getWhere();

                    if (where != null)
                    {

                        where.accept(new ExpressionVisitorAdapter()
                        {
                            // The adapter calls this for every binary operator in the WHERE tree,
                            // such as =, LIKE, AND and OR. Each operand is matched by its printed
                            // text, so a qualified u.phone matches only a map key that is
                            // literally "u.phone".
                            @Override
                            public void visitBinaryExpression(BinaryExpression expr)
                            {
                                String leftExpressionString = expr.getLeftExpression().toString();
                                // Finds a column's select-list alias. With "phone AS p" in the
                                // select list and p in the map, WHERE phone = ? is decrypted even
                                // though phone itself is not listed.
                                String leftExpressionAliasName = aliasMapping.getOrDefault(leftExpressionString, "");

                                String rightExpressionString = expr.getRightExpression().toString();
                                String rightExpressionAliasName = aliasMapping.getOrDefault(rightExpressionString, "");

                                if (currentDecryptColumnMap.containsKey(leftExpressionString) ||
                                        (StringUtils.isNotBlank(leftExpressionAliasName) && currentDecryptColumnMap.containsKey(leftExpressionAliasName)))
                                {
                                    try
                                    {
                                        // The type is taken from the direct name first, then from
                                        // the alias, then defaults to CHAR.
                                        DecryptColumnType decryptColumnType = currentDecryptColumnMap.getOrDefault(leftExpressionString, currentDecryptColumnMap.getOrDefault(leftExpressionAliasName, DecryptColumnType.CHAR));
                                        // The replacement is built from the operand's printed
                                        // text, not its parsed tree, and then parsed back into an
                                        // expression.
                                        String newExpressionString = String.format("CAST(AES_DECRYPT(UNHEX(%s), '%s') AS %s)", leftExpressionString, key, decryptColumnType);
                                        Expression decryptExpression = CCJSqlParserUtil.parseExpression(newExpressionString);
                                        expr.setLeftExpression(decryptExpression);
                                    }
                                    catch (JSQLParserException e)
                                    {
                                        throw new RuntimeException(e);
                                    }
                                }

                                if (currentDecryptColumnMap.containsKey(rightExpressionString) ||
                                        (StringUtils.isNotBlank(rightExpressionAliasName) && currentDecryptColumnMap.containsKey(rightExpressionAliasName)))
                                {
                                    try
                                    {
                                        DecryptColumnType decryptColumnType = currentDecryptColumnMap.getOrDefault(rightExpressionString, currentDecryptColumnMap.getOrDefault(rightExpressionAliasName, DecryptColumnType.CHAR));
                                        String newExpressionString = String.format("CAST(AES_DECRYPT(UNHEX(%s), '%s') AS %s)", rightExpressionString, key, decryptColumnType);
                                        Expression decryptExpression = CCJSqlParserUtil.parseExpression(newExpressionString);
                                        expr.setRightExpression(decryptExpression);
                                    }
                                    catch (JSQLParserException e)
                                    {
                                        throw new RuntimeException(e);
                                    }
                                }

                                // Descending after the replacement lets AND/OR reach the nested
                                // comparisons. When the operand is a plain column, the new CAST
                                // holds no binary operator over it, so it is not wrapped a second
                                // time.
                                super.visitBinaryExpression(expr);
                            }
                        });
                    }

                    List<OrderByElement> orderByElements = plainSelect.getOrderByElements();
                    if(orderByElements != null)
                    {
                        for (int i = 0; i < orderByElements.size(); i++)
                        {
                            OrderByElement orderByElement = orderByElements.get(i);
                            Expression orderByElementExpression = orderByElement.getExpression();

                            // ORDER BY items are matched only by bare column name; unlike WHERE,
                            // there is no alias-based match here.
                            String orderByColumnName = getColumnNameByExpression(orderByElementExpression);

                            boolean target = currentDecryptColumnMap.containsKey(orderByColumnName);
                            if (target)
                            {
                                try
                                {
                                    // The alias only influences the type choice. Because
                                    // containsKey already succeeded on the name, the direct entry
                                    // is the one used.
                                    String aliasName = aliasMapping.getOrDefault(orderByColumnName, "");
                                    DecryptColumnType decryptColumnType = currentDecryptColumnMap.getOrDefault(orderByColumnName, currentDecryptColumnMap.getOrDefault(aliasName, DecryptColumnType.CHAR));
                                    // The wrapped text uses the bare name, so ORDER BY u.phone
                                    // becomes CAST(AES_DECRYPT(UNHEX(phone), ...) AS ...) with the
                                    // table qualifier gone.
                                    String newExpressionString = String.format("CAST(AES_DECRYPT(UNHEX(%s), '%s') AS %s)", orderByColumnName, key, decryptColumnType);
                                    Expression decryptExpression = CCJSqlParserUtil.parseExpression(newExpressionString);
                                    orderByElement.setExpression(decryptExpression);
                                    orderByElements.set(i, orderByElement);
                                }
                                catch (JSQLParserException e)
                                {
                                    throw new RuntimeException(e);
                                }
                            }
                        }
                    }
                }

                @Override
                public void visit(SetOperationList setOperationList)
                {
                }

                @Override
                public void visit(WithItem withItem)
                {
                }

                @Override
                public void visit(ValuesStatement valuesStatement)
                {
                }
            });
        }

        // The SQL is regenerated from the changed tree, so the output's spacing and layout come
        // from JSqlParser's printer, not from the input text.
        return select.toString();
    }

    /**
     * 应用EncryptColumn加解密规则到SQL字符串
     * 把预设加密栏位的值使用加密规则处理
     */
    public static String applyEncryptToInsertOrUpdate(String sql, Set<String> encryptColumnNameSet, boolean usePrivateCryptoKey) throws JSQLParserException
    {
        // As with queries, only the first parsed statement is considered.
        Statements statements = CCJSqlParserUtil.parseStatements(sql);
        Statement statement = statements.getStatements().get(0);
        if(statement instanceof Insert)
        {
            Insert insert = (Insert) statement;
            return applyToInsert(insert, encryptColumnNameSet, usePrivateCryptoKey);
        }
        else if(statement instanceof Update)
        {
            Update update = (Update) statement;
            return applyToUpdate(update, encryptColumnNameSet, usePrivateCryptoKey);
        }
        // Statements other than INSERT and UPDATE are returned as the original text, untouched.
        return sql;
    }

    /**
     * Encrypts INSERT values by position. Index i in the column list is assumed to line up with
     * value i in every VALUES row, so the statement needs an explicit column list.
     */
    private static String applyToInsert(Insert insert, Set<String> encryptColumnNameSet, boolean usePrivateCryptoKey) throws JSQLParserException
    {
        List<Column> columns = insert.getColumns();
        Set<Integer> targetIndexes = new HashSet<>();
        for (int i = 0; i< columns.size();i++)
        {
            Column column = columns.get(i);
            String columnName = column.getColumnName();
            if(encryptColumnNameSet.contains(columnName))
            {
                targetIndexes.add(i);
            }
        }

        // Visitor methods cannot throw checked exceptions, so failures are collected here and
        // rethrown once the traversal ends.
        List<JSQLParserException> jSQLParserExceptionList = new ArrayList<>();

        insert.getItemsList().accept(new ItemsListVisitor()
        {
            // INSERT ... SELECT sources are left unchanged; their values are not encrypted.
            @Override
            public void visit(SubSelect subSelect)
            {
            }

            @Override
            public void visit(ExpressionList expressionList)
            {
                try
                {
                    // The key is fetched once per value row, so a multi-row insert calls
                    // Aes.getKey once for each row.
                    String key = Aes.getKey(usePrivateCryptoKey);
                    for (int targetIndex : targetIndexes)
                    {
                        // Each row must have at least as many values as the listed column
                        // positions. For columns (name, phone) with phone listed, index 1 is
                        // targeted, and ('a', '1') becomes ('a', HEX(AES_ENCRYPT('1', 'key'))).
                        Expression expression = expressionList.getExpressions().get(targetIndex);
                        Expression encryptExpression = CCJSqlParserUtil.parseExpression(String.format("HEX(AES_ENCRYPT(%s, '%s'))", expression.toString(), key));
                        expressionList.getExpressions().set(targetIndex, encryptExpression);
                    }
                }
                catch (JSQLParserException e)
                {
                    // A failure stops work on the current row only. With multiple rows, the
                    // remaining rows are still processed before the first error is thrown.
                    jSQLParserExceptionList.add(e);
                }
                catch (NoSuchAlgorithmException e)
                {
                    jSQLParserExceptionList.add(new JSQLParserException(e));
                }
                catch (UnsupportedEncodingException e)
                {
                    jSQLParserExceptionList.add(new JSQLParserException(e));
                }
            }

            // A multi-row VALUES list is handled row by row, with the same target indexes applied
            // to each row.
            @Override
            public void visit(MultiExpressionList multiExprList)
            {
                List<ExpressionList> expressionLists = multiExprList.getExpressionLists();
                expressionLists.forEach(item ->
                {
                    this.visit(item);
                });
            }

            @Override
            public void visit(NamedExpressionList namedExpressionList)
            {

            }
        });

        // Only the first collected exception is rethrown; any later ones are discarded.
        if(jSQLParserExceptionList.size() > 0)
        {
            JSQLParserException e = jSQLParserExceptionList.get(0);
            throw e;
        }

        return insert.toString();
    }

    /**
     * Pairs columns and values by position inside each UpdateSet, so SET phone = '1', name = 'x'
     * wraps only '1' when phone is listed. Crypto lookup errors are rethrown as
     * JSQLParserException, so callers handle a single checked type.
     */
    private static String applyToUpdate(Update update, Set<String> encryptColumnNameSet, boolean usePrivateCryptoKey) throws JSQLParserException
    {
        try
        {
            String key = Aes.getKey(usePrivateCryptoKey);
            List<UpdateSet> updateSets = update.getUpdateSets();
            for (int i = 0; i < updateSets.size(); i++)
            {
                UpdateSet updateSet = updateSets.get(i);
                List<Column> columns = updateSet.getColumns();
                List<Expression> expressions = updateSet.getExpressions();
                for (int j = 0; j < columns.size(); j++)
                {
                    Column column = columns.get(j);
                    String columnName = column.getColumnName();
                    // The bounds check skips columns with no value at the same position, which
                    // happens when a set has fewer expressions than columns.
                    if(encryptColumnNameSet.contains(columnName) && j < expressions.size())
                    {
                        Expression expression = expressions.get(j);
                        Expression encryptExpression = CCJSqlParserUtil.parseExpression(String.format("HEX(AES_ENCRYPT(%s, '%s'))", expression.toString(), key));
                        expressions.set(j, encryptExpression);
                    }
                }
            }
        }
        catch (NoSuchAlgorithmException | UnsupportedEncodingException e)
        {
            throw new JSQLParserException(e);
        }

        return update.toString();
    }

    /**
     * The anonymous ColumnNameVisitor records the name only when the expression is a Column,
     * dropping any table prefix. For other expressions the result is whatever ColumnNameVisitor
     * holds when nothing was set, and callers treat null as "not a column".
     */
    private static String getColumnNameByExpression(Expression expression)
    {
        ColumnNameVisitor columnNameVisitor= new ColumnNameVisitor()
        {
            @Override
            public void visit(Column tableColumn)
            {
                String columnName = tableColumn.getColumnName();
                this.setColumnName(columnName);
            }
        };

        expression.accept(columnNameVisitor);
        return columnNameVisitor.getColumnName();
    }
}
