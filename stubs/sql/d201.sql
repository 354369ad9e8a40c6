-- PostgreSQL replacement of the declarations database of form 201 (a stand-in: the real one can't be
-- had). Schema d201_loader is the primary database, d201pac with table d201_portal the secondary one.
-- The functions take the parameters that the plug-in's calls set, in order, and answer its OUT
-- placeholders: the message, the code (0 fine, above 1 an error), then what the call reads back.
-- The declaration in work is the session setting d201.dec_id, which the host sets. Loading this file
-- again drops what an earlier load held.
drop schema if exists d201_loader cascade;
drop schema if exists d201pac cascade;
drop table if exists d201_portal;
create schema d201_loader;
create schema d201pac;
create sequence d201_loader.nr_inregistrare;

create table d201_loader.declaratie201 (
  id bigserial primary key, dec_id bigint not null, final boolean default false,
  nr_inregistrare varchar, data_inregistrare varchar, luna varchar, an varchar, d_rec varchar,
  nume_c varchar, initiala_c varchar, prenume_c varchar, adresa_c varchar, telefon_c varchar,
  cif_c varchar, banca_c varchar, cont_c varchar, den_i varchar, cif_i varchar, adresa_i varchar,
  telefon_i varchar, totalplata_a varchar, statul varchar, categ_venit varchar, data_i varchar,
  data_p varchar, venit varchar, venit_b varchar, chlt_d varchar, venit_n varchar,
  pierdere varchar, imp1 varchar, imp2 varchar, nrcrt varchar);

-- id is the id of the row in d201_loader.declaratie201; anexa the declaration's source ZIP.
create table d201_portal (like d201_loader.declaratie201, anexa bytea, primary key (id));

-- The declaration in work, its registration number (one per declaration) and today's date.
create function d201_loader.inregistrare(out dec_id bigint, out nr varchar, out data varchar)
language sql as $$
  select d, coalesce((select max(nr_inregistrare) from d201_loader.declaratie201 where dec_id = d),
                     nextval('d201_loader.nr_inregistrare')::varchar),
         to_char(current_date, 'DD.MM.YYYY')
  from (select current_setting('d201.dec_id', true)::bigint d) declaratie $$;

create function d201_loader.insert_declaratie201(out msg varchar, out rc integer,
  p_luna varchar, p_an varchar, p_d_rec varchar, p_nume_c varchar, p_initiala_c varchar,
  p_prenume_c varchar, p_adresa_c varchar, p_telefon_c varchar, p_cif_c varchar, p_banca_c varchar,
  p_cont_c varchar, p_den_i varchar, p_cif_i varchar, p_adresa_i varchar, p_telefon_i varchar,
  p_totalplata_a varchar, p_statul varchar, p_categ_venit varchar, p_data_i varchar, p_data_p varchar,
  p_venit varchar, p_pierdere varchar, p_imp1 varchar, p_imp2 varchar, p_nrcrt varchar,
  out o_id varchar, out o_dec_id varchar, out o_nr varchar, out o_data varchar)
language plpgsql as $$
begin
  select * into o_dec_id, o_nr, o_data from d201_loader.inregistrare();
  insert into d201_loader.declaratie201 (dec_id, nr_inregistrare, data_inregistrare, luna, an, d_rec,
      nume_c, initiala_c, prenume_c, adresa_c, telefon_c, cif_c, banca_c, cont_c, den_i, cif_i,
      adresa_i, telefon_i, totalplata_a, statul, categ_venit, data_i, data_p, venit, pierdere, imp1,
      imp2, nrcrt)
    values (o_dec_id::bigint, o_nr, o_data, p_luna, p_an, p_d_rec, p_nume_c, p_initiala_c,
      p_prenume_c, p_adresa_c, p_telefon_c, p_cif_c, p_banca_c, p_cont_c, p_den_i, p_cif_i,
      p_adresa_i, p_telefon_i, p_totalplata_a, p_statul, p_categ_venit, p_data_i, p_data_p, p_venit,
      p_pierdere, p_imp1, p_imp2, p_nrcrt)
    returning id into o_id;
  rc := 0;
exception when others then
  msg := sqlerrm; rc := 4;
end $$;

create function d201_loader.insert_declaratie201_v1(out msg varchar, out rc integer,
  p_luna varchar, p_an varchar, p_d_rec varchar, p_nume_c varchar, p_initiala_c varchar,
  p_prenume_c varchar, p_adresa_c varchar, p_telefon_c varchar, p_cif_c varchar, p_banca_c varchar,
  p_cont_c varchar, p_den_i varchar, p_cif_i varchar, p_adresa_i varchar, p_telefon_i varchar,
  p_totalplata_a varchar, p_statul varchar, p_categ_venit varchar, p_data_i varchar, p_data_p varchar,
  p_venit_b varchar, p_chlt_d varchar, p_venit_n varchar, p_pierdere varchar, p_imp1 varchar,
  p_imp2 varchar, p_nrcrt varchar,
  out o_id varchar, out o_dec_id varchar, out o_nr varchar, out o_data varchar)
language plpgsql as $$
begin
  select * into o_dec_id, o_nr, o_data from d201_loader.inregistrare();
  insert into d201_loader.declaratie201 (dec_id, nr_inregistrare, data_inregistrare, luna, an, d_rec,
      nume_c, initiala_c, prenume_c, adresa_c, telefon_c, cif_c, banca_c, cont_c, den_i, cif_i,
      adresa_i, telefon_i, totalplata_a, statul, categ_venit, data_i, data_p, venit_b, chlt_d,
      venit_n, pierdere, imp1, imp2, nrcrt)
    values (o_dec_id::bigint, o_nr, o_data, p_luna, p_an, p_d_rec, p_nume_c, p_initiala_c,
      p_prenume_c, p_adresa_c, p_telefon_c, p_cif_c, p_banca_c, p_cont_c, p_den_i, p_cif_i,
      p_adresa_i, p_telefon_i, p_totalplata_a, p_statul, p_categ_venit, p_data_i, p_data_p,
      p_venit_b, p_chlt_d, p_venit_n, p_pierdere, p_imp1, p_imp2, p_nrcrt)
    returning id into o_id;
  rc := 0;
exception when others then
  msg := sqlerrm; rc := 4;
end $$;

-- 'D' when the declaration in work has rows, else 'N'.
create function d201_loader.validari_finale(out msg varchar, out rc integer)
language sql as $$
  select case when exists (select 1 from d201_loader.declaratie201
                           where dec_id = current_setting('d201.dec_id', true)::bigint)
         then 'D' else 'N' end::varchar, 0 $$;

-- A declaration id (>= 0) marks the declaration in work final; a negative value drops its rows.
create function d201_loader.end_declaratie(out msg varchar, out rc integer, p_dec integer)
language plpgsql as $$
declare
  v_dec bigint := current_setting('d201.dec_id', true)::bigint;
begin
  if p_dec >= 0 then
    update d201_loader.declaratie201 set final = true where dec_id = v_dec;
    msg := 'declaratie finalizata';
  else
    delete from d201_loader.declaratie201 where dec_id = v_dec;
    msg := 'declaratie anulata';
  end if;
  rc := 0;
end $$;

create function d201pac.insert_declaratie201_con2(out msg varchar, out rc integer,
  p_luna varchar, p_an varchar, p_d_rec varchar, p_nume_c varchar, p_initiala_c varchar,
  p_prenume_c varchar, p_adresa_c varchar, p_telefon_c varchar, p_cif_c varchar, p_banca_c varchar,
  p_cont_c varchar, p_den_i varchar, p_cif_i varchar, p_adresa_i varchar, p_telefon_i varchar,
  p_totalplata_a varchar, p_statul varchar, p_categ_venit varchar, p_data_i varchar, p_data_p varchar,
  p_venit varchar, p_pierdere varchar, p_imp1 varchar, p_imp2 varchar, p_nrcrt varchar,
  p_id varchar, p_dec_id varchar, p_nr varchar, p_data varchar)
language plpgsql as $$
begin
  insert into d201_portal (id, dec_id, nr_inregistrare, data_inregistrare, luna, an, d_rec, nume_c,
      initiala_c, prenume_c, adresa_c, telefon_c, cif_c, banca_c, cont_c, den_i, cif_i, adresa_i,
      telefon_i, totalplata_a, statul, categ_venit, data_i, data_p, venit, pierdere, imp1, imp2,
      nrcrt)
    values (p_id::bigint, p_dec_id::bigint, p_nr, p_data, p_luna, p_an, p_d_rec, p_nume_c,
      p_initiala_c, p_prenume_c, p_adresa_c, p_telefon_c, p_cif_c, p_banca_c, p_cont_c, p_den_i,
      p_cif_i, p_adresa_i, p_telefon_i, p_totalplata_a, p_statul, p_categ_venit, p_data_i, p_data_p,
      p_venit, p_pierdere, p_imp1, p_imp2, p_nrcrt);
  rc := 0;
exception when others then
  msg := sqlerrm; rc := 4;
end $$;

create function d201pac.insert_declaratie201_con2_v1(out msg varchar, out rc integer,
  p_luna varchar, p_an varchar, p_d_rec varchar, p_nume_c varchar, p_initiala_c varchar,
  p_prenume_c varchar, p_adresa_c varchar, p_telefon_c varchar, p_cif_c varchar, p_banca_c varchar,
  p_cont_c varchar, p_den_i varchar, p_cif_i varchar, p_adresa_i varchar, p_telefon_i varchar,
  p_totalplata_a varchar, p_statul varchar, p_categ_venit varchar, p_data_i varchar, p_data_p varchar,
  p_venit_b varchar, p_chlt_d varchar, p_venit_n varchar, p_pierdere varchar, p_imp1 varchar,
  p_imp2 varchar, p_nrcrt varchar, p_id varchar, p_dec_id varchar, p_nr varchar, p_data varchar)
language plpgsql as $$
begin
  insert into d201_portal (id, dec_id, nr_inregistrare, data_inregistrare, luna, an, d_rec, nume_c,
      initiala_c, prenume_c, adresa_c, telefon_c, cif_c, banca_c, cont_c, den_i, cif_i, adresa_i,
      telefon_i, totalplata_a, statul, categ_venit, data_i, data_p, venit_b, chlt_d, venit_n,
      pierdere, imp1, imp2, nrcrt)
    values (p_id::bigint, p_dec_id::bigint, p_nr, p_data, p_luna, p_an, p_d_rec, p_nume_c,
      p_initiala_c, p_prenume_c, p_adresa_c, p_telefon_c, p_cif_c, p_banca_c, p_cont_c, p_den_i,
      p_cif_i, p_adresa_i, p_telefon_i, p_totalplata_a, p_statul, p_categ_venit, p_data_i, p_data_p,
      p_venit_b, p_chlt_d, p_venit_n, p_pierdere, p_imp1, p_imp2, p_nrcrt);
  rc := 0;
exception when others then
  msg := sqlerrm; rc := 4;
end $$;

-- Deletes the secondary rows of the declaration and says how many.
create function d201pac.delete_all(out msg varchar, out rc integer, p_dec bigint, p_opt bigint)
language plpgsql as $$
declare
  n integer;
begin
  delete from d201_portal where dec_id = p_dec;
  get diagnostics n = row_count;
  msg := n || ' inregistrari sterse';
  rc := 0;
end $$;
