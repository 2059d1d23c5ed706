/*
 * Maps the Conversation entity to and from the `Conversation` table, using the SQLite handle
 * `__db`. Writes go through adapters and one shared statement that the constructor builds once.
 * Each write method wraps its statement in a transaction on `__db`, so a thrown exception rolls
 * the change back. Reads bind their arguments in the same order as the `?` placeholders and return
 * the raw Cursor straight from `__db.query`, which the caller must read and close. Date, status,
 * type and extras fields pass through converter classes so each column stores a plain number or
 * string, and booleans are stored as 1 or 0.
 */
package com.meldevo.oblafen.storage.messaging.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.meldevo.oblafen.storage.messaging.model.Conversation;
import com.meldevo.oblafen.storage.messaging.model.converter.ConversationStatusConverter;
import com.meldevo.oblafen.storage.messaging.model.converter.ConversationTypeConverter;
import com.meldevo.oblafen.storage.messaging.model.converter.DateConverter;
import com.meldevo.oblafen.storage.messaging.model.converter.ExtrasConverter;

public class ConversationDao_Impl extends ConversationDao {
  /**
   * Database handle that every adapter, query and transaction in this class runs against.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT for insertConversation.
   */
  private final EntityInsertionAdapter __insertionAdapterOfConversation;

  /**
   * Deletes by primary key. Only `id` is bound, so the other fields of the passed Conversation
   * play no part.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfConversation;

  /**
   * Rewrites every column of the row whose `id` matches the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfConversation;

  /**
   * Compiled statement that is acquired and released around each removeIsNew call, so the same
   * statement can be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveIsNew;

  /**
   * Each adapter pairs its SQL text with a bind method, and the placeholder order in that text
   * must match the bind indexes exactly.
   */
  public ConversationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConversation = new EntityInsertionAdapter<Conversation>(__db) {
      @Override
      public String createQuery() {
        // `nullif(?, 0)` turns an id of 0 into NULL, so an entity whose id is still 0 does not
        // write 0 as its key. The 20 columns listed here match bind indexes 1 to 20 below, and OR
        // ABORT makes a constraint conflict raise an error instead of replacing the row.
        return "INSERT OR ABORT INTO `Conversation`(`id`,`date`,`date_modification`,`date_group_chat_info_modification`,`addresses_id`,`icon_uri`,`subject`,`group_contribution_id`,`group_conversation_id`,`status`,`myself_uri`,`myself_alias_name`,`myself_is_admin`,`nb_unread_messages`,`nb_messages`,`network_status_code`,`type`,`extras`,`is_new`,`is_spam`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Conversation value) {
        // Nullable fields bind SQL NULL, and every other field binds its value directly or through
        // a converter.
        stmt.bindLong(1, value.id);
        final Long _tmp;
        _tmp = DateConverter.toLong(value.date);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.toLong(value.dateModification);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = DateConverter.toLong(value.dateGroupChatInfoModification);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_2);
        }
        if (value.addressesId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.addressesId);
        }
        if (value.iconUri == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.iconUri);
        }
        if (value.groupSubject == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.groupSubject);
        }
        if (value.groupContributionId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.groupContributionId);
        }
        if (value.groupConversationId == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.groupConversationId);
        }
        // Status and type always bind the integer code from their converter and never NULL at this
        // level.
        stmt.bindLong(10, ConversationStatusConverter.toCode(value.groupStatus));
        if (value.myselfUri == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.myselfUri);
        }
        if (value.myselfAliasName == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.myselfAliasName);
        }
        final int _tmp_3;
        // Booleans are stored as integers, for example true becomes 1 and false becomes 0.
        _tmp_3 = value.myselfIsAdmin ? 1 : 0;
        stmt.bindLong(13, _tmp_3);
        stmt.bindLong(14, value.nbUnreadMessages);
        stmt.bindLong(15, value.nbMessages);
        stmt.bindLong(16, value.networkStatusCode);
        stmt.bindLong(17, ConversationTypeConverter.toCode(value.type));
        final String _tmp_4;
        // The extras are serialized to one string, and a null result is stored as NULL. The LIKE
        // filters in the queries below never match a NULL value.
        _tmp_4 = ExtrasConverter.to(value.extras);
        if (_tmp_4 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_4);
        }
        final int _tmp_5;
        _tmp_5 = value.isNew ? 1 : 0;
        stmt.bindLong(19, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isSpam ? 1 : 0;
        stmt.bindLong(20, _tmp_6);
      }
    };
    this.__deletionAdapterOfConversation = new EntityDeletionOrUpdateAdapter<Conversation>(__db) {
      @Override
      public String createQuery() {
        // Matches on `id` alone; the count this returns is 0 when no row has that id.
        return "DELETE FROM `Conversation` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Conversation value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfConversation = new EntityDeletionOrUpdateAdapter<Conversation>(__db) {
      @Override
      public String createQuery() {
        // `id` appears both in SET and in WHERE. Both take value.id (indexes 1 and 21), so this
        // statement cannot move a row to a new id.
        return "UPDATE OR ABORT `Conversation` SET `id` = ?,`date` = ?,`date_modification` = ?,`date_group_chat_info_modification` = ?,`addresses_id` = ?,`icon_uri` = ?,`subject` = ?,`group_contribution_id` = ?,`group_conversation_id` = ?,`status` = ?,`myself_uri` = ?,`myself_alias_name` = ?,`myself_is_admin` = ?,`nb_unread_messages` = ?,`nb_messages` = ?,`network_status_code` = ?,`type` = ?,`extras` = ?,`is_new` = ?,`is_spam` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Conversation value) {
        stmt.bindLong(1, value.id);
        final Long _tmp;
        _tmp = DateConverter.toLong(value.date);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.toLong(value.dateModification);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = DateConverter.toLong(value.dateGroupChatInfoModification);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_2);
        }
        if (value.addressesId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.addressesId);
        }
        if (value.iconUri == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.iconUri);
        }
        if (value.groupSubject == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.groupSubject);
        }
        if (value.groupContributionId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.groupContributionId);
        }
        if (value.groupConversationId == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.groupConversationId);
        }
        stmt.bindLong(10, ConversationStatusConverter.toCode(value.groupStatus));
        if (value.myselfUri == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.myselfUri);
        }
        if (value.myselfAliasName == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.myselfAliasName);
        }
        final int _tmp_3;
        _tmp_3 = value.myselfIsAdmin ? 1 : 0;
        stmt.bindLong(13, _tmp_3);
        stmt.bindLong(14, value.nbUnreadMessages);
        stmt.bindLong(15, value.nbMessages);
        stmt.bindLong(16, value.networkStatusCode);
        stmt.bindLong(17, ConversationTypeConverter.toCode(value.type));
        final String _tmp_4;
        _tmp_4 = ExtrasConverter.to(value.extras);
        if (_tmp_4 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_4);
        }
        final int _tmp_5;
        _tmp_5 = value.isNew ? 1 : 0;
        stmt.bindLong(19, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isSpam ? 1 : 0;
        stmt.bindLong(20, _tmp_6);
        // Index 21 feeds the WHERE clause, which picks the row to update.
        stmt.bindLong(21, value.id);
      }
    };
    this.__preparedStmtOfRemoveIsNew = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears the is_new flag of a single conversation and leaves every other column as it is.
        final String _query = "UPDATE Conversation SET is_new=0 WHERE id= ?";
        return _query;
      }
    };
  }

  @Override
  public long insertConversation(final Conversation conversation) {
    // If the insert throws, setTransactionSuccessful is never reached, so endTransaction rolls
    // back. The value returned is the row id from insertAndReturnId.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfConversation.insertAndReturnId(conversation);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteConversation(final Conversation conversation) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows deleted: 1 when a row with that id exists and 0
      // otherwise.
      _total += __deletionAdapterOfConversation.handle(conversation);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateConversation(final Conversation conversation) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // Returns 0 when no row has the entity's id. OR ABORT turns a constraint conflict into an
      // exception, and the transaction is then rolled back.
      _total += __updateAdapterOfConversation.handle(conversation);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Cursor getCountUnreadMessagesByConversationId(final long conversationId) {
    // The cursor holds the single nb_unread_messages column for each row whose id matches, and it
    // is empty when none match.
    final String _sql = "SELECT nb_unread_messages FROM Conversation WHERE id= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, conversationId);
    final Cursor _cursor = __db.query(_statement);
    return _cursor;
  }

  @Override
  public Cursor getConversationByAddressIds(final String myselfUri, final String addressesId,
      final int nbMessages, final String extras) {
    // A null argument binds NULL, and `column = NULL` is never true, so a null myselfUri or
    // addressesId returns no rows. With nbMessages = 1, conversations that have no messages are
    // excluded.
    final String _sql = "SELECT * FROM Conversation WHERE myself_uri=? AND addresses_id= ?  AND nb_messages>=? AND extras LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (myselfUri == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, myselfUri);
    }
    _argIndex = 2;
    if (addressesId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, addressesId);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, nbMessages);
    _argIndex = 4;
    if (extras == null) {
      _statement.bindNull(_argIndex);
    } else {
      // extras is a LIKE pattern that the caller builds. For example, "%" matches any non-NULL
      // extras but never a NULL one.
      _statement.bindString(_argIndex, extras);
    }
    final Cursor _cursor = __db.query(_statement);
    return _cursor;
  }

  @Override
  public Cursor getConversationByAddressIdsAndSubject(final String myselfUri,
      final String addressesId, final String subject, final int nbMessages, final String extras) {
    // COLLATE NOCASE applies to the subject comparison only, so "Team" matches "team". SQLite
    // folds the case of ASCII letters only.
    final String _sql = "SELECT * FROM Conversation WHERE myself_uri=? AND addresses_id= ? AND subject=? COLLATE NOCASE AND nb_messages>=? AND extras LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (myselfUri == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, myselfUri);
    }
    _argIndex = 2;
    if (addressesId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, addressesId);
    }
    _argIndex = 3;
    if (subject == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, subject);
    }
    _argIndex = 4;
    _statement.bindLong(_argIndex, nbMessages);
    _argIndex = 5;
    if (extras == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, extras);
    }
    final Cursor _cursor = __db.query(_statement);
    return _cursor;
  }

  @Override
  public Cursor getConversationByAddressIdsAndSubjectOneToOne(final String myselfUri,
      final String addressesId, final String subject, final int nbMessages, final String extras) {
    // A row counts as one-to-one only when both group ids are NULL or empty. This is the opposite
    // of the group-chat filter further down.
    final String _sql = "SELECT * FROM Conversation WHERE myself_uri=? AND addresses_id= ? AND subject=? COLLATE NOCASE AND (group_contribution_id IS NULL OR group_contribution_id='') AND (group_conversation_id IS NULL OR group_conversation_id='') AND nb_messages>=? AND extras LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (myselfUri == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, myselfUri);
    }
    _argIndex = 2;
    if (addressesId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, addressesId);
    }
    _argIndex = 3;
    if (subject == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, subject);
    }
    _argIndex = 4;
    _statement.bindLong(_argIndex, nbMessages);
    _argIndex = 5;
    if (extras == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, extras);
    }
    final Cursor _cursor = __db.query(_statement);
    return _cursor;
  }

  @Override
  public Cursor getConversationByAddressIdsAndSubjectGroupChat(final String myselfUri,
      final String addressesId, final String subject, final int nbMessages, final String extras) {
    // `<>''` is NULL for a NULL column, so a row needs at least one group id that is non-NULL and
    // non-empty to count as a group chat.
    final String _sql = "SELECT * FROM Conversation WHERE myself_uri=? AND addresses_id= ? AND subject=? COLLATE NOCASE AND (group_contribution_id<>'' OR group_conversation_id<>'') AND nb_messages>=? AND extras LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (myselfUri == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, myselfUri);
    }
    _argIndex = 2;
    if (addressesId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, addressesId);
    }
    _argIndex = 3;
    if (subject == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, subject);
    }
    _argIndex = 4;
    _statement.bindLong(_argIndex, nbMessages);
    _argIndex = 5;
    if (extras == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, extras);
    }
    final Cursor _cursor = __db.query(_statement);
    return _cursor;
  }

  @Override
  public Cursor getConversationByAddressIdsGroupChat(final String myselfUri,
      final String addressesId, final int nbMessages, final String extras) {
    // Same filter as getConversationByAddressIds, plus the group-chat condition, with no subject
    // test.
    final String _sql = "SELECT * FROM Conversation WHERE myself_uri=? AND addresses_id= ? AND (group_contribution_id<>'' OR group_conversation_id<>'') AND nb_messages>=? AND extras LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (myselfUri == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, myselfUri);
    }
    _argIndex = 2;
    if (addressesId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, addressesId);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, nbMessages);
    _argIndex = 4;
    if (extras == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, extras);
    }
    final Cursor _cursor = __db.query(_statement);
    return _cursor;
  }

  @Override
  public Cursor getConversationByAddressIdsOneToOne(final String myselfUri,
      final String addressesId, final int nbMessages, final String extras) {
    // Same filter as getConversationByAddressIds, restricted to rows whose group ids are both NULL
    // or empty.
    final String _sql = "SELECT * FROM Conversation WHERE myself_uri=? AND addresses_id= ? AND (group_contribution_id IS NULL OR group_contribution_id='') AND (group_conversation_id IS NULL OR group_conversation_id='') AND nb_messages>=? AND extras LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (myselfUri == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, myselfUri);
    }
    _argIndex = 2;
    if (addressesId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, addressesId);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, nbMessages);
    _argIndex = 4;
    if (extras == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, extras);
    }
    final Cursor _cursor = __db.query(_statement);
    return _cursor;
  }

  @Override
  public Cursor getConversationByIds(final long idSMS, final String iccf, final String iccs) {
    // A row matches on any one of three alternatives. The `<>''` guards stop an empty argument
    // from matching rows whose group id is also empty; for example, iccs = "" matches nothing
    // through group_conversation_id.
    final String _sql = "SELECT * FROM Conversation WHERE (id= ? AND id IS NOT NULL AND id<>'') OR (group_conversation_id=? AND group_conversation_id IS NOT NULL AND group_conversation_id<>'') OR (group_contribution_id=?  AND group_contribution_id IS NOT NULL AND group_contribution_id<>'')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, idSMS);
    _argIndex = 2;
    // iccs binds to group_conversation_id (index 2) and iccf binds to group_contribution_id (index
    // 3), in the opposite order to the parameter list.
    if (iccs == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, iccs);
    }
    _argIndex = 3;
    if (iccf == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, iccf);
    }
    final Cursor _cursor = __db.query(_statement);
    return _cursor;
  }

  @Override
  public Cursor getConversationByIdsAndSubject(final long idSMS, final String iccf,
      final String iccs, final String subject) {
    // There are no empty-value guards here, so an empty iccs matches rows whose
    // group_conversation_id is ''. Whichever id matches, the subject must also be equal, ignoring
    // case.
    final String _sql = "SELECT * FROM Conversation WHERE (id= ? OR group_conversation_id=? OR group_contribution_id=?) AND subject=? COLLATE NOCASE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, idSMS);
    _argIndex = 2;
    if (iccs == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, iccs);
    }
    _argIndex = 3;
    if (iccf == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, iccf);
    }
    _argIndex = 4;
    if (subject == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, subject);
    }
    final Cursor _cursor = __db.query(_statement);
    return _cursor;
  }

  @Override
  public Cursor getConversations(final String myselfUri, final int nbMessages) {
    // Newest first by date, with no paging. Every conversation of the account that has at least
    // nbMessages messages is returned.
    final String _sql = "SELECT * FROM Conversation WHERE myself_uri=? AND nb_messages>=? ORDER BY date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (myselfUri == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, myselfUri);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, nbMessages);
    final Cursor _cursor = __db.query(_statement);
    return _cursor;
  }

  @Override
  public Cursor getConversationsWithLimit(final String myselfUri, final int limit, final int offset,
      final int nbMessages, final boolean isSpamOrUnknown, final String extras) {
    // LIMIT and OFFSET page the results in descending date order. For example, limit 20 and offset
    // 40 return rows 41 to 60, and SQLite treats a negative limit as no limit.
    final String _sql = "SELECT * FROM Conversation WHERE myself_uri=? AND nb_messages>=? AND is_spam=? AND extras LIKE ? ORDER BY date DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    if (myselfUri == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, myselfUri);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, nbMessages);
    _argIndex = 3;
    final int _tmp;
    // true selects only rows with is_spam = 1, and false selects only rows with is_spam = 0, so
    // the two sets never overlap.
    _tmp = isSpamOrUnknown ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 4;
    if (extras == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, extras);
    }
    _argIndex = 5;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 6;
    _statement.bindLong(_argIndex, offset);
    final Cursor _cursor = __db.query(_statement);
    return _cursor;
  }

  @Override
  public Cursor getConversationsWithLimitAndOrder(final SupportSQLiteQuery query) {
    // Runs the given query unchanged, and its SQL text and arguments decide the result.
    // ConversationRawDao builds this kind of query.
    final Cursor _cursor = __db.query(query);
    return _cursor;
  }

  @Override
  public Cursor getConversationsWithLimitGroupChat(final String myselfUri, final int limit,
      final int offset, final int nbMessages, final String extras) {
    // Unlike the one-to-one and all-type variants, this query has no is_spam filter. Group chats
    // are therefore returned whatever their spam flag.
    final String _sql = "SELECT * FROM Conversation WHERE myself_uri=? AND (group_contribution_id<>'' OR group_conversation_id<>'')  AND nb_messages>=?  AND extras LIKE ? ORDER BY date DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (myselfUri == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, myselfUri);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, nbMessages);
    _argIndex = 3;
    if (extras == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, extras);
    }
    _argIndex = 4;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 5;
    _statement.bindLong(_argIndex, offset);
    final Cursor _cursor = __db.query(_statement);
    return _cursor;
  }

  @Override
  public Cursor getConversationsWithLimitOneToOne(final String myselfUri, final int limit,
      final int offset, final int nbMessages, final boolean isSpamOrUnknown, final String extras) {
    // Combines the one-to-one filter with the spam filter, then pages in descending date order,
    // like getConversationsWithLimit.
    final String _sql = "SELECT * FROM Conversation WHERE myself_uri=? AND (group_contribution_id IS NULL OR group_contribution_id='') AND (group_conversation_id IS NULL OR group_conversation_id='') AND nb_messages>=? AND is_spam=? AND extras LIKE ? ORDER BY date DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    if (myselfUri == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, myselfUri);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, nbMessages);
    _argIndex = 3;
    final int _tmp;
    _tmp = isSpamOrUnknown ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 4;
    if (extras == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, extras);
    }
    _argIndex = 5;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 6;
    _statement.bindLong(_argIndex, offset);
    final Cursor _cursor = __db.query(_statement);
    return _cursor;
  }

  @Override
  public void removeIsNew(final long id) {
    // The statement is acquired before the transaction and released in finally, after
    // endTransaction, so it goes back for reuse even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveIsNew.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing marks the shared statement free. Without this, later calls would compile a fresh
      // statement each time.
      __preparedStmtOfRemoveIsNew.release(_stmt);
    }
  }
}
